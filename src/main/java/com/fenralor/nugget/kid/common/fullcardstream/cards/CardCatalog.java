/*
 * Builds a fixed in-memory catalog of two built-in cards when the class loads: a bundled HTML game
 * and a fun video. Each card is stored in a static map under the same id that is passed to its
 * CardData. getCard looks up one card by that id, and getCards exposes all of them in insertion
 * order.
 */
package com.fenralor.nugget.kid.common.fullcardstream.cards;

import android.net.Uri;

import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.Game;
import com.fenralor.nugget.model.Video;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** This is a catalog of all the cards known. */
public class CardCatalog {
  /**
   * An anonymous LinkedHashMap subclass fills itself in its instance initializer, so the map is
   * complete before any static method can read it.
   */
  private static final Map<String, CardSlot.CardData> cards = new LinkedHashMap<String, CardSlot.CardData>() {
    {
      // Create Flappy Birds card.
      Game gameData = new Game();
      gameData.setUrl("file:///android_asset/flappy_birds/index.html");
      gameData.setDefaultImage(Uri.parse("file:///android_asset/flappy_birds/flappy_fox.png").toString());
      gameData.setTitle("Foxy Go");
      gameData.setPortrait(true);
      // The id, data type and URL given here must match the Game's own URL and the key used in the
      // put call below.
      CardSlot.CardData gameCard = new CardSlot.CardData(gameData, "flappy_birds", DataType2.GAMES, "file:///android_asset/flappy_birds/index.html", 0, 0, false);

      // Create fun video card.
      Video fvid = new Video();
      fvid.setIsFun(true);
      fvid.setDataId("qXwy6M5eATY");
      fvid.setUrl("https://www.youtube.com/watch?v=qXwy6M5eATY");
      fvid.setDuration(190);
      fvid.setDefaultImage("https://i.ytimg.com/vi/qXwy6M5eATY/hqdefault.jpg");
      fvid.setChannelName("Little Angel");
      fvid.setChannelId("UCNzsYU0aWwjERj-9Y9HUEng");
      fvid.setTitle("BINGO");

      // The video card repeats the video's data id as the card id and its watch URL as the card
      // URL, in the same way the game card does.
      CardSlot.CardData videoCard =
          new CardSlot.CardData(fvid, "qXwy6M5eATY", DataType2.FUN_VIDEOS, "https://www.youtube.com/watch?v=qXwy6M5eATY", 0, 0, false);

      // Insertion order fixes iteration order, so getCards yields the game card first and then the
      // video card.
      put("flappy_birds", gameCard);
      put("qXwy6M5eATY", videoCard);
    }
  };

  /**
   * Returns null for any id that is not one of the two keys.
   */
  public static CardSlot.CardData getCard(String id) {
    return cards.get(id);
  }

  /**
   * values() is a live view backed by the static map, not a copy.
   */
  public static Collection<CardSlot.CardData> getCards() {
    return cards.values();
  }
}
