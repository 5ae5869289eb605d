/*
 * Holds a book's or page's audio file paths, mp3 and ogg, either possibly null; the player prefers
 * ogg when non-empty.
 */
package com.fenralor.nugget.kid.ibookplayer;

import android.support.annotation.Nullable;

public class BookAudio {
  private String mp3;
  private String ogg;

  public BookAudio() {
  }

  public BookAudio(@Nullable String mp3, @Nullable String ogg) {
    this.mp3 = mp3;
    this.ogg = ogg;
  }

  @Nullable
  public String getMp3() {
    return mp3;
  }

  @Nullable
  public String getOgg() {
    return ogg;
  }
}
