/*
 * Models a YouTube playlist as a content item. Most fields, such as title, description, url,
 * images, age limits and tags, are delegated to a NuggetData metadata object. The series itself
 * adds channel details, a famous flag and a map from video id to that video's position and title.
 * A series is built from request parameters, where the playlist id is taken from the link URL, and
 * can then be filled in from a YouTube API Playlist through enrichSeriesFromYoutube. Static
 * helpers add videos, rebuild a video map with cleaned keys and auto-numbered positions, and list
 * video ids.
 */
package com.fenralor.nugget.model;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistSnippet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Series implements ContentItem, Serializable {
    private NuggetData meta = null;
    /**
     * First position that getNewCleanVideoMap hands out to entries lacking a usable position;
     * later ones get 2001, 2002 and so on.
     */
    public static final Long AUTO_VIDEO_POS_START = 2000L;
    private String channelName;
    private String channelId;
    private String imageUrl;
    private HashMap<String, VideoEntry> videoMap;
    /**
     * Set from the tag index in the full constructor; stays null after the no-argument
     * constructor.
     */
    private Boolean famous;

    public Series() {
        this.meta = new NuggetData();
        this.videoMap = new HashMap<String, VideoEntry>();
    }

    /**
     * The series id is the list parameter of the "link" URL. The channel id is the cleaned,
     * lower-cased "channel" value, while the channel name keeps the raw value.
     */
    public Series(RequestParams reqData) {
        this(StringUtils.getCleanFbaseKey(getSeriesIdFromPlaylistUrl(reqData.getStr("link"))),
                reqData.getStr("title"),
                reqData.getStr("desc"),
                reqData.getStr("fea_image"),
                StringUtils.getCleanFbaseKey(reqData.getStr("channel")).toLowerCase(),
                reqData.getStr("channel"),
                reqData);
    }

    public Series(String dataId, String title, String desc, String image, String channelId, String channelName, RequestParams reqData) {
        // The metadata has to be built from reqData first, because the famous check below reads
        // the tag index through it.
        this.meta = new NuggetData(reqData, DataType2.SERIES);
        setDataId(StringUtils.getCleanFbaseKey(dataId));
        setTitle(title);
        setChannelName(channelName);
        setChannelId(channelId);
        setDescription(desc);
        setImageUrl(image);
        // The URL is built from dataId as passed in, not from the cleaned id stored above.
        setUrl("https://www.youtube.com/playlist?list=" + dataId);
        // famous is true only when the tag index holds the tag key made from "famous".
        if (TagIndex.inIndex(this.getTagIndex(), StringUtils.getTagKey("famous")))
            setFamous(true);
        else
            setFamous(false);
        this.videoMap = new HashMap<>();
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        // Empty names are ignored and the current value is kept.
        if (StringUtils.isNotEmpty(channelName)) {
            this.channelName = channelName;
        }
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        // The emptiness check runs on the cleaned form, but the value stored is the one passed in.
        if (StringUtils.isNotEmpty(StringUtils.getCleanFbaseKey(channelId))) {
            this.channelId = channelId;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        // A non-empty URL also becomes the default image in the metadata; an empty value changes
        // neither.
        if (StringUtils.isNotEmpty(imageUrl)) {
            this.imageUrl = imageUrl;
            setDefaultImage(imageUrl);
        }
    }

    public HashMap<String, VideoEntry> getVideoMap() {
        return videoMap;
    }

    public void setVideoMap(HashMap<String, VideoEntry> videoMap) {
        this.videoMap = videoMap;
    }

    /**
     * Does nothing for a null series or an empty video id. An id already in the map has its entry
     * replaced. The series' video map must be non-null.
     */
    public static void addVideoToMap(Series series, String videoId, String title, Long pos) {
        if (series != null && StringUtils.isNotEmpty(videoId)) {
            VideoEntry videoEntry = new VideoEntry(pos, title);
            series.getVideoMap().put(videoId, videoEntry);
        }
    }

    /**
     * Returns a new map keyed by cleaned ids. Keys that clean to empty are dropped, and when two
     * keys clean to the same id, the one iterated later wins. Existing entries are reused rather
     * than copied, so position changes also show in the input map. A null input gives an empty
     * map.
     */
    public static HashMap<String, VideoEntry> getNewCleanVideoMap(HashMap<String, VideoEntry> dirtyVideoMap) {
        if (dirtyVideoMap != null) {
            Long pos = AUTO_VIDEO_POS_START;
            HashMap<String, VideoEntry> cleanVideoMap = new HashMap<>();
            String cleanKey;
            VideoEntry videoEntry;
            for (String dirtyKey : dirtyVideoMap.keySet()) {
                videoEntry = dirtyVideoMap.get(dirtyKey);
                cleanKey = StringUtils.getCleanFbaseKey(dirtyKey);
                if (StringUtils.isNotEmpty(cleanKey)) {
                    // Missing entries, and entries with a negative position, get the next auto
                    // position. For example, two null entries get 2000 and 2001 in HashMap
                    // iteration order, which is unspecified.
                    if (videoEntry != null) {
                        if (videoEntry.getPos() < 0) {
                            videoEntry.setPos(pos++);
                        }
                    } else {
                        // A null entry is replaced by a new one, so every kept key maps to an
                        // entry.
                        videoEntry = new VideoEntry(pos++, "");
                    }
                    cleanVideoMap.put(cleanKey, videoEntry);
                }
            }
            return cleanVideoMap;
        } else {
            return new HashMap<>();
        }
    }

    /**
     * Returns null, not an empty list, when the series or its video map is null. Otherwise it
     * returns a new list of the map's keys in the map's iteration order.
     */
    public static List<String> getVideoIdList(Series series) {
        List<String> videoIdList = null;
        if (series != null && series.videoMap != null) {
            videoIdList = new LinkedList<>();
            videoIdList.addAll(series.getVideoMap().keySet());
        }
        return videoIdList;
    }

    /**
     * Applies only when the playlist's id equals this series' data id, its kind is
     * "youtube#playlist" and its snippet is non-null.
     */
    public static void enrichSeriesFromYoutube(Series series, Playlist youtubePlaylist) {
        if (series != null &&
                youtubePlaylist != null &&
                youtubePlaylist.getId() != null &&
                youtubePlaylist.getId().equals(series.getDataId()) &&
                "youtube#playlist".equals(youtubePlaylist.getKind()) &&
                youtubePlaylist.getSnippet() != null) {

            PlaylistSnippet playlistSnip = youtubePlaylist.getSnippet();

            // The channel id is overwritten whenever the snippet has one. Channel name, image and
            // title below are filled in only when the series has none.
            if (StringUtils.isNotEmpty(playlistSnip.getChannelId())) {
                series.setChannelId(StringUtils.getCleanFbaseKey(playlistSnip.getChannelId()));
            }

            if (!StringUtils.isNotEmpty(series.getChannelName()) &&
                    StringUtils.isNotEmpty(playlistSnip.getChannelTitle())) {
                series.setChannelName(playlistSnip.getChannelTitle());
            }

            // Uses the snippet's default thumbnail; setImageUrl also makes it the default image.
            if (!StringUtils.isNotEmpty(series.getImageUrl()) &&
                    playlistSnip.getThumbnails() != null &&
                    playlistSnip.getThumbnails().getDefault() != null &&
                    StringUtils.isNotEmpty(playlistSnip.getThumbnails().getDefault().getUrl())) {
                series.setImageUrl(playlistSnip.getThumbnails().getDefault().getUrl());
            }

            if (!StringUtils.isNotEmpty(series.getTitle()) &&
                    StringUtils.isNotEmpty(playlistSnip.getTitle())) {
                series.setTitle(playlistSnip.getTitle());
            }
        }
    }

    public static String getSeriesIdFromPlaylistUrl(String playlistUrl) {
        String seriesId = "";
        if (playlistUrl.contains("youtube.com")) {
            for (String seg : playlistUrl.split("&|\\?")) {
                if (seg.startsWith("list=")) {
                    seriesId = seg.substring(5);
                    break;
                }
            }
        }
        return seriesId;
    }

    @Override
    public String getTitle() {
        return meta.getTitle();
    }

    @Override
    public void setTitle(String title) {
        meta.setTitle(title);
    }

    @Override
    public String getDataType() {
        return meta.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        meta.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return meta.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        meta.setModifiedTime(modifiedTime);
    }

    @Override
    public String getDataId() {
        return meta.getDataId();
    }

    @Override
    public void setDataId(String dataId) {
        meta.setDataId(dataId);
    }

    @Override
    public String getDescription() {
        return meta.getDescription();
    }

    @Override
    public void setDescription(String description) {
        meta.setDescription(description);
    }

    @Override
    public String getUrl() {
        return meta.getUrl();
    }

    @Override
    public void setUrl(String url) {
        meta.setUrl(url);
    }

    @Override
    public String getFeaturedImage() {
        return meta.getFeaturedImage();
    }

    @Override
    public void setFeaturedImage(String featuredImage) {
        meta.setFeaturedImage(featuredImage);
    }

    @Override
    public String getDefaultImage() {
        return meta.getDefaultImage();
    }

    @Override
    public void setDefaultImage(String defaultImage) {
        meta.setDefaultImage(defaultImage);
    }

    @Override
    public String getLang() {
        return meta.getLang();
    }

    @Override
    public void setLang(String lang) {
        meta.setLang(lang);
    }

    @Override
    public Integer getAgeLimitMin() {
        return meta.getAgeLimitMin();
    }

    @Override
    public void setAgeLimitMin(Integer ageLimitMin) {
        meta.setAgeLimitMin(ageLimitMin);
    }

    @Override
    public Integer getAgeLimitMax() {
        return meta.getAgeLimitMax();
    }

    @Override
    public void setAgeLimitMax(Integer ageLimitMax) {
        meta.setAgeLimitMax(ageLimitMax);
    }

    @Override
    public Integer getAgeBestMin() {
        return meta.getAgeBestMin();
    }

    @Override
    public void setAgeBestMin(Integer ageBestMin) {
        meta.setAgeBestMin(ageBestMin);
    }

    @Override
    public Integer getAgeBestMax() {
        return meta.getAgeBestMax();
    }

    @Override
    public void setAgeBestMax(Integer ageBestMax) {
        meta.setAgeBestMax(ageBestMax);
    }

    @Override
    public HashMap<String, Integer> getGenderBiasPercent() {
        return meta.getGenderBiasPercent();
    }

    @Override
    public void setGenderBiasPercent(HashMap<String, Integer> genderBiasPercent) {
        meta.setGenderBiasPercent(genderBiasPercent);
    }

    @Override
    public HashMap<String, Boolean> getTagIndex() {
        return meta.getTagIndex();
    }

    @Override
    public void setTagIndex(HashMap<String, Boolean> tagIndex) {
        meta.setTagIndex(tagIndex);
    }

    @Override
    public HashMap<String, Boolean> getCategories() {
        return meta.getCategories();
    }

    @Override
    public void setCategories(HashMap<String, Boolean> categories) {
        meta.setCategories(categories);
    }

    @Override
    public Integer getDateToPublish() {
        return meta.getDateToPublish();
    }

    @Override
    public void setDateToPublish(Integer dateToPublish) {
        meta.setDateToPublish(dateToPublish);
    }

    @Override
    public Integer getValueScore() {
        return meta.getValueScore();
    }

    @Override
    public void setValueScore(Integer valueScore) {
        meta.setValueScore(valueScore);
    }

    @Override
    public String getEmotion() {
        return meta.getEmotion();
    }

    @Override
    public void setEmotion(String emotion) {
        meta.setEmotion(emotion);
    }

    @Override
    public Boolean getIsFun() { return meta.getIsFun(); }

    @Override
    public void setIsFun(Boolean isFun) { meta.setIsFun(isFun); }

    /**
     * Returns the boxed flag, which is null for a series made with the no-argument constructor.
     */
    public Boolean isFamous() { return famous; }

    public void setFamous(Boolean famous) { this.famous = famous; }

    /**
     * Position and title of one video within a series.
     */
    public static class VideoEntry implements Serializable {
        private Long pos;
        private String title;

        public VideoEntry() {

        }

        public VideoEntry(Long pos, String title) {
            setPos(pos);
            setTitle(title);
        }

        /**
         * Unboxes pos, so pos must have been set first; the no-argument constructor leaves it
         * null.
         */
        public long getPos() {
            return pos;
        }

        public void setPos(Long pos) {
            // Null and negative positions are stored as 0, so a position set here is never
            // negative.
            if (pos != null && pos >= 0) {
                this.pos = pos;
            } else {
                this.pos = 0L;
            }
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            // Empty titles are ignored and the current value is kept.
            if (StringUtils.isNotEmpty(title)) {
                this.title = title;
            }
        }
    }
}
