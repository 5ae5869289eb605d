/*
 * Carries one parsed book: its metadata strings, its page list and its book-wide background audio.
 * Only the pages and the background audio can be read back.
 */
package com.fenralor.nugget.kid.ibookplayer;

import java.util.ArrayList;
import java.util.List;

public class BookData {
  private String category;
  private String title;
  private String thumbnail;
  private List<RankedItem> pages = new ArrayList<>();
  private BookAudio backgroundAudio;
  private String key;
  private String backgroundColor;

  public BookData(String category, String title, String thumbnail, List<RankedItem> pages, BookAudio backgroundAudio, String key, String backgroundColor) {
    this.category = category;
    this.title = title;
    this.thumbnail = thumbnail;
    // Replaces the initial empty list with the caller's own list, so the player's in-place sort
    // reorders this same list.
    this.pages = pages;
    this.backgroundAudio = backgroundAudio;
    this.key = key;
    this.backgroundColor = backgroundColor;
  }

  public List<RankedItem> getPages() {
    return pages;
  }

  public BookAudio getBackgroundAudio() {
    return backgroundAudio;
  }
}
