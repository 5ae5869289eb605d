/*
 * A video content item: most ContentItem fields live in one NuggetData held in videoDetails, to
 * which every overridden accessor forwards, while channel, series, duration and the YouTube tag
 * index sit on the object itself. Building from RequestParams reads its keys, derives the id from
 * the link and hands the rest to the full constructor. That constructor picks the data type from
 * fun_learn and series_id, builds the NuggetData, then fills fields through the setters so their
 * empty-value rules apply. Static helpers turn a link into an id and an id into a default
 * thumbnail URL.
 */
package com.fenralor.nugget.model;

import java.io.Serializable;
import java.util.HashMap;

public class Video implements ContentItem, Serializable {

    /******** Video specific params ********/
    private Integer duration;
    private String channelName;
    private String channelId;
    private TagIndex tagIndex;          // Index provided from Youtube for videos

    private String seriesId;
    private String seriesName;
    private Long seriesPos;             // Position in a series

    private NuggetData videoDetails;    // Shared record fields

    public Video() {
        // Fresh details and tag index, with isFun set false through videoDetails.
        videoDetails = new NuggetData();
        tagIndex = new TagIndex();
        setIsFun(false);
    }

    public Video(RequestParams reqParams) {
        // Keys read: link (for both the id and the url), title, desc, youtube_tags, duration,
        // channel, channel_id, series, series_id and series_pos; the whole params object is also
        // passed on for the shared fields.
        this(
                getVideoIdFromUrl(reqParams.getStr("link")),
                reqParams.getStr("title"),
                reqParams.getStr("desc"),
                reqParams.getStr("link"),
                TagIndex.getNewTagIndexFromCsv(reqParams.getStr("youtube_tags"), 30),
                reqParams.getInt("duration"),
                reqParams.getStr("channel"),
                reqParams.getStr("channel_id"),
                reqParams.getStr("series"),
                reqParams.getStr("series_id"),
                ((long) reqParams.getInt("series_pos")),
                reqParams
        );
    }

    public Video(String videoId,
                 String title,
                 String description,
                 String videoUrl,
                 TagIndex ytTagIndex,
                 Integer duration,
                 String channel,
                 String channel_id,
                 String series,
                 String series_id,
                 Long series_pos,
                 RequestParams otherParams) {
        // The type is computed first because NuggetData takes it at construction, and every setter
        // below writes into that object, so this order is required.
        DataType2 videoType = DataType2.getVideoDataType(otherParams.getStr("fun_learn"), series_id);
        videoDetails = new NuggetData(otherParams, videoType);

        // Placeholder until setYoutubeTagIndex replaces it with an index built from ytTagIndex.
        this.tagIndex = new TagIndex();

        setTitle(StringUtils.getCleanStr(title));
        setDescription(StringUtils.getCleanStr(description));
        // Only youtube.com links are rewritten to the canonical watch URL built from the derived
        // id; other links don't set the url here.
        if (StringUtils.isNotEmpty(videoUrl)) {
            if (videoUrl.contains("youtube.com")) {
                setUrl("https://www.youtube.com/watch?v=" + videoId);
            }
        }
        setDataId(StringUtils.getCleanFbaseKey(videoId));
        // The default image is derived from the id, not the link; see getVideoDefaultImage.
        setDefaultImage(getVideoDefaultImage(videoId));
        // More Video Specific
        setChannelName(StringUtils.getCleanStr(channel));
        setChannelId(StringUtils.getCleanFbaseKey(channel_id));
        setSeriesName(StringUtils.getCleanStr(series));
        setSeriesId(StringUtils.getCleanStr(series_id));
        setSeriesPos(series_pos);
        setYoutubeTagIndex(ytTagIndex);
        setDuration(duration);
    }

    public static String getVideoDefaultImage(String videoUrl) {
        String ret = null;
        // The constructor passes an id here. Null, empty or vimeo-prefixed input gives null, so
        // ids starting with vimeo get no thumbnail; input starting with http is returned
        // unchanged; a value without a slash becomes the i.ytimg.com hqdefault thumbnail; anything
        // else with a slash gives null.
        if (videoUrl != null && !"".equals(videoUrl) && !videoUrl.startsWith("vimeo")) {
            if (videoUrl.startsWith("http")) {
                ret = videoUrl;
            } else if (videoUrl.indexOf('/') == -1) {
                // Bare YouTube video id
                ret = "https://i.ytimg.com/vi/" + videoUrl + "/hqdefault.jpg";
            }
        }
        return ret;
    }

    public static String getVideoIdFromUrl(String videoUrl) {
        String videoId = "";
        // For youtube.com links the URL is split on ? and &, and the first piece starting with v=
        // gives the id, so ?feature=x&v=abc yields abc; for vimeo.com links the id is vimeo_ plus
        // everything from index 18 on. Other links, or a YouTube link without v=, give the empty
        // string before cleaning.
        if (videoUrl.contains("youtube.com")) {
            String[] arr = videoUrl.split("&|\\?");
            for (String param : arr) {
                if (param.startsWith("v=")) {
                    videoId = param.substring(2); // Ignore the v=
                    break;
                }
            }
        } else if (videoUrl.contains("vimeo.com")) {
            videoId = "vimeo_" + videoUrl.substring(18);
        }
        return StringUtils.getCleanFbaseKey(videoId);
    }


    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        // Null is ignored but the empty string is stored, unlike the name and series id setters.
        if (channelId != null) {
            this.channelId = channelId;
        }
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        // Null or empty names keep the current value, so a cleaned empty string from the
        // constructor leaves the field null.
        if (StringUtils.isNotEmpty(channelName)) {
            this.channelName = channelName;
        }
    }

    public HashMap<String, Boolean> getYoutubeTagIndex() {
        return tagIndex;
    }

    public void setYoutubeTagIndex(HashMap<String, Boolean> youtubeTagIndex) {
        // Stores a TagIndex built from the given map by TagIndex.getNewIndexFromHash;
        // getYoutubeTagIndex can hand it out as a HashMap because TagIndex is one.
        this.tagIndex = TagIndex.getNewIndexFromHash(youtubeTagIndex);
    }

    public String getSeriesId() {
        return seriesId;
    }


    public void setSeriesId(String seriesId) {
        // Ignores null or empty, like setChannelName.
        if (StringUtils.isNotEmpty(seriesId)) {
            this.seriesId = seriesId;
        }
    }

    public String getSeriesName() {
        return seriesName;
    }


    public void setSeriesName(String series) {
        if (StringUtils.isNotEmpty(series)) {
            this.seriesName = series;
        }
    }

    @Override
    public String getTitle() {
        return videoDetails.getTitle();
    }

    @Override
    public void setTitle(String title) {
        videoDetails.setTitle(title);
    }

    @Override
    public String getDataType() {
        return videoDetails.getDataType();
    }

    @Override
    public void setDataType(String datatype) {
        videoDetails.setDataType(datatype);
    }

    @Override
    public Long getModifiedTime() {
        return videoDetails.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        videoDetails.setModifiedTime(modifiedTime);
    }


    @Override
    public String getDataId() {
        return videoDetails.getDataId();
    }

    @Override
    public void setDataId(String dataId) {
        videoDetails.setDataId(dataId);
    }

    @Override
    public String getDescription() {
        return videoDetails.getDescription();
    }

    @Override
    public void setDescription(String description) {
        videoDetails.setDescription(description);
    }

    @Override
    public String getUrl() {
        return videoDetails.getUrl();
    }

    @Override
    public void setUrl(String url) {
        videoDetails.setUrl(url);
    }

    @Override
    public String getFeaturedImage() {
        return videoDetails.getFeaturedImage();
    }


    @Override
    public void setFeaturedImage(String featuredImage) {
        videoDetails.setFeaturedImage(featuredImage);
    }

    @Override
    public String getDefaultImage() {
        return videoDetails.getDefaultImage();
    }

    @Override
    public void setDefaultImage(String defaultImage) {
        videoDetails.setDefaultImage(defaultImage);
    }

    @Override
    public String getLang() {
        return videoDetails.getLang();
    }


    @Override
    public void setLang(String lang) {
        videoDetails.setLang(lang);
    }

    @Override
    public Integer getAgeLimitMin() {
        return videoDetails.getAgeLimitMin();
    }

    @Override
    public void setAgeLimitMin(Integer minAge) {
        videoDetails.setAgeLimitMin(minAge);
    }

    @Override
    public Integer getAgeLimitMax() {
        return videoDetails.getAgeLimitMax();
    }

    @Override
    public void setAgeLimitMax(Integer maxAge) {
        videoDetails.setAgeLimitMax(maxAge);
    }

    @Override
    public Integer getAgeBestMin() {
        return videoDetails.getAgeBestMin();
    }

    @Override
    public void setAgeBestMin(Integer ageBestMin) {
        videoDetails.setAgeBestMin(ageBestMin);
    }

    @Override
    public Integer getAgeBestMax() {
        return videoDetails.getAgeBestMax();
    }

    @Override
    public void setAgeBestMax(Integer ageBestMax) {
        videoDetails.setAgeBestMax(ageBestMax);
    }

    @Override
    public HashMap<String, Integer> getGenderBiasPercent() {
        return videoDetails.getGenderBiasPercent();
    }

    @Override
    public void setGenderBiasPercent(HashMap<String, Integer> genderBiasPercentIndex) {
        videoDetails.setGenderBiasPercent(genderBiasPercentIndex);
    }

    @Override
    public HashMap<String, Boolean> getTagIndex() {
        return videoDetails.getTagIndex();
    }

    @Override
    public void setTagIndex(HashMap<String, Boolean> tagIndex) {
        videoDetails.setTagIndex(tagIndex);
    }

    @Override
    public HashMap<String, Boolean> getCategories() {
        return videoDetails.getCategories();
    }

    @Override
    public void setCategories(HashMap<String, Boolean> categories) {
        videoDetails.setCategories(categories);
    }

    @Override
    public Integer getDateToPublish() {
        return videoDetails.getDateToPublish();
    }

    @Override
    public void setDateToPublish(Integer dateToPublish) {
        videoDetails.setDateToPublish(dateToPublish);
    }

    @Override
    public Integer getValueScore() {
        return videoDetails.getValueScore();
    }

    @Override
    public void setValueScore(Integer valueScore) {
        videoDetails.setValueScore(valueScore);
    }

    @Override
    public String getEmotion() {
        return videoDetails.getEmotion();
    }

    @Override
    public void setEmotion(String emotion) {
        videoDetails.setEmotion(emotion);
    }

    @Override
    public Boolean getIsFun() {
        return videoDetails.getIsFun();
    }

    @Override
    public void setIsFun(Boolean isFun) {
        videoDetails.setIsFun(isFun);
    }


    public Long getSeriesPos() {
        return seriesPos;
    }

    public void setSeriesPos(Long seriesPos) {
        // No empty check here; null is stored as given.
        this.seriesPos = seriesPos;
    }
}
