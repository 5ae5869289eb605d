/*
 * Holds what one position of the full-card stream shows: three shared sentinel instances mark end,
 * unavailable and resurface slots, and CardData carries a loaded content item. CardData's
 * constructor reads everything from the ContentItem once, turning a missing title, description,
 * image or videoId into an empty string. It then fills channel, duration, emotion or series
 * episode positions according to the item's runtime class. After construction only emotion can be
 * changed, through its setter.
 */
package com.fenralor.nugget.kid.common.fullcardstream.cards;

import android.util.LongSparseArray;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.model.ContentItem;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.NewsItem;
import com.fenralor.nugget.model.Series;
import com.fenralor.nugget.model.TagIndex;
import com.fenralor.nugget.model.Video;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CardSlot {
  /**
   * The sentinels are empty anonymous subclasses that callers compare by reference, so each must
   * stay a single shared instance.
   */
  static final CardSlot END_CARD = new CardSlot(){};
  static final CardSlot UNAVAILABLE_CARD = new CardSlot(){};
  static final CardSlot RESURFACE_CARD = new CardSlot(){};

  public static class CardData extends CardSlot {
    private final ContentItem data;
    private final String title, imagePath, description, videoId;
    private boolean queued;
    private final int duration, date;
    private String emotion;
    private final List<String> tags;
    private final String channelName;
    private final DataType2 type;
    private final String url;
    private boolean resurface;
    private final int occurrence;

    /**
     * One episode of a series: the key from the series' video map and its title, stored in
     * videoPositions under the episode's position.
     */
    public class VideoEntry {
      private final String videoId, title;

      private VideoEntry(String videoId, String title) {
        this.videoId = videoId;
        this.title = title;
      }
    }
    /**
     * Only built for Series items, keyed by each entry's getPos(); it stays null for every other
     * type, and startIndex then stays 0.
     */
    private LongSparseArray<VideoEntry> videoPositions;
    private int startIndex;

    public CardData(ContentItem data, String videoId, DataType2 type, String url, int date, int occurrence, boolean resurface) {
      this.data = data;
      String title = data.getTitle();
      this.title = title == null ? "" : title;
      String img = ContentHelper.getContentImageUrl(data);
      // replaceFirst takes a regular expression, so the dots match any character, and only the
      // first match is swapped; a null image URL becomes an empty string.
      this.imagePath = img != null ? img.replaceFirst("mqdefault.jpg", "hqdefault.jpg") : "";
      String description = data.getDescription();
      this.description = description == null ? "" : description;
      this.videoId = videoId == null ? "" : videoId;
      this.queued = false;
      this.date = date;

      // When no TagIndex can be built from the item's hash, tags is an empty list rather than
      // null.
      TagIndex tagIndex = TagIndex.getNewIndexFromHash(data.getTagIndex());
      if (tagIndex != null) {
        this.tags = TagIndex.getArrayList(tagIndex);
      } else {
        this.tags = new ArrayList<>();
      }

      int duration = 0;
      String emotion = "";
      String channelName = "";

      // The branches test the runtime class; an item of none of these three classes keeps duration
      // 0 and an empty channel name and emotion.
      if (data instanceof Video) {
        duration = ((Video) data).getDuration();
        channelName = ((Video) data).getChannelName();
      } else if (data instanceof NewsItem) {
        channelName = AppManager.getInstance().getResources().getString(R.string.cool_facts);
        emotion = data.getEmotion();
      } else if (data instanceof Series) {
        channelName = ((Series) data).getChannelName();
        // Order matters here: videoId is assigned above and videoPositions on this line, and
        // computeStartIndex reads both.
        videoPositions = buildVideoMap((Series) data);

        startIndex = computeStartIndex();
      }

      this.occurrence = occurrence;
      this.channelName = channelName;
      this.type = type;
      this.duration = duration;
      this.url = url;
      this.resurface = resurface;

      // Emotion goes through the setter so that non-news items hold an empty string rather than
      // null.
      setEmotion(emotion);
    }

    public ContentItem getData() {
      return data;
    }

    public String getDescription() {
      return description;
    }

    public String getTitle() {
      return title;
    }

    public String getImagePath() {
      return imagePath;
    }

    public String getVideoId() {
      return videoId;
    }

    @Override
    public String toString() {
      return String.format("title: %s; desc: %s; videoId: %s; imagePath: %s", getTitle(), getDescription(), getVideoId(), getImagePath());
    }

    public String getChannelName2() {
      return channelName;
    }

    public DataType2 getType() {
      return type;
    }

    public String getUrl() {
      return url;
    }

    public int getDate() {
      return date;
    }

    public String getEmotion() {
      return emotion;
    }

    public void setEmotion(String emotion) {
      this.emotion = emotion;
    }

    public List<String> getTags() {
      return tags;
    }

    public boolean isResurface() {
      return resurface;
    }

    public int getOccurrence() {
      return occurrence;
    }

    private int computeStartIndex() {
      // Looks up the last viewed index stored for this card's videoId and clamps it into the range
      // of the episode map.
      int pos = AppManager.getInstance().getHistoryStore().getLastViewedIndex(videoId);
      return clampIndex(pos);
    }

    private int clampIndex(int pos) {
      // Example with five episodes: -1 becomes 0, 7 becomes 4 and 2 stays 2. With an empty map,
      // any non-negative value becomes -1.
      if (pos < 0) {
        pos = 0;
      } else if (pos >= videoPositions.size()) {
        pos = videoPositions.size() - 1;
      }
      return pos;
    }

    private LongSparseArray<VideoEntry> buildVideoMap(Series series) {
      // Series keys become the VideoEntry ids and each getPos() becomes the map key, so two
      // entries with the same position leave only the one put last.
      LongSparseArray<VideoEntry> map = new LongSparseArray<>();
      for (Map.Entry<String, Series.VideoEntry> entry : series.getVideoMap().entrySet()) {
        Series.VideoEntry videoEntry = entry.getValue();
        map.put(videoEntry.getPos(), new VideoEntry(entry.getKey(), videoEntry.getTitle()));
      }
      return map;
    }
  }
}
