/*
 * A record of one user viewing one item: the viewed item's id and type, the view duration, the
 * percent viewed, skip, like and share flags, and a tag index. It is stored as a DataRecord with
 * an owned DataItem2 whose type starts as USER_HISTORY. Two constructors fill it, one from
 * explicit values and one from request parameters. The setters clamp or drop out-of-range input
 * rather than throw.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class ViewHistory implements DataRecord {
    private String userId;

    /**
     * Held as the enum; getViewedDataType converts it back to its string and gives null when it is
     * unset.
     */
    private DataType2 viewedDataType;
    private String viewedDataId;
    private int duration;
    private int percentViewed;
    private boolean skipped;
    private boolean liked;
    private boolean shared;
    private HashMap<String, Boolean> tagIndex;

    private DataItem2 metadata;

    public ViewHistory() {
        metadata = new DataItem2();
    }

    /**
     * Stores the map passed in by reference.
     */
    public void setTagIndex(HashMap<String, Boolean> tagIndex) {
        this.tagIndex = tagIndex;
    }

    public HashMap<String, Boolean> getTagIndex() {
        return this.tagIndex;
    }

    public ViewHistory(String userId,
                       String viewedDataId,
                       String title,
                       String dataType,
                       TagIndex tags,
                       int duration,
                       int percentViewed,
                       boolean skipped,
                       boolean liked,
                       boolean shared
    ) {
        // The metadata must exist before setTitle and setDataType, which write into it. Those
        // calls then replace the userId title and the USER_HISTORY type with the given title and
        // dataType, and the userId field itself is left unset.
        this.metadata = new DataItem2(userId, DataType2.USER_HISTORY, CatalogUtils.getCurrentTimestampMs());

        this.setViewedDataId(viewedDataId);
        this.setTitle(title);
        this.setDataType(dataType);
        this.setTagIndex(tags);
        this.setDuration(duration);
        this.setPercentViewed(percentViewed);
        this.setSkipped(skipped);
        this.setLiked(liked);
        this.setShared(shared);
    }

    public ViewHistory(RequestParams requestParams) {
        // Raw parameter values pass through getCleanFbaseKey. Duration, percent and the flags keep
        // their defaults of 0 and false, and the tag index stays null.
        String cleanUserId = StringUtils.getCleanFbaseKey(requestParams.get("user_id"));
        this.metadata = new DataItem2(cleanUserId, DataType2.USER_HISTORY, CatalogUtils.getCurrentTimestampMs());

        this.setUserId(cleanUserId);
        this.setViewedDataId(StringUtils.getCleanFbaseKey(requestParams.get("data_id")));
        // The tsv name is mapped first, then parsed by DataType2.fromString; an unknown name
        // reaches it as the empty string.
        this.setViewedDataType(getDataTypeFromTsv(requestParams.get("data_type")));
    }

    // maps the tsv data type name to the data type string, empty if unknown
    public static String getDataTypeFromTsv(String typeTsv) {
        // Exact, case-sensitive match on the three names; for example, "Games" returns the empty
        // string.
        if ("fun_videos".equals(typeTsv)) {
            return DataType2.FUN_VIDEOS.getDataTypeStr();
        } else if ("learn_videos".equals(typeTsv)) {
            return DataType2.LEARN_VIDEOS.getDataTypeStr();
        } else if ("games".equals(typeTsv)) {
            return DataType2.GAMES.getDataTypeStr();
        }
        return "";
    }

    @Override
    public String getTitle() {
        return metadata.getTitle();
    }

    @Override
    public void setTitle(String title) {
        metadata.setTitle(title);
    }

    @Override
    public String getDataType() {
        return metadata.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        metadata.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return metadata.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        metadata.setModifiedTime(modifiedTime);
    }

    public String getViewedDataType() {

        String res = null;
        if (viewedDataType != null) {
            res = viewedDataType.getDataTypeStr();
        }
        return res;
    }

    public void setViewedDataType(String viewedDataType) {
        this.viewedDataType = DataType2.fromString(viewedDataType);
    }

    public String getViewedDataId() {
        return viewedDataId;
    }

    public void setViewedDataId(String viewedDataId) {
        // Null or empty ids are ignored and the earlier value stays; setUserId behaves the same
        // way.
        if (StringUtils.isNotEmpty(viewedDataId)) {
            this.viewedDataId = viewedDataId;
        }
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        // Clamps to 0 through 10,800,000 ms: 12,000,000 becomes 10,800,000, and -5 becomes 0.
        if (duration > 3 * 60 * 60 * 1000) {
            // cap at 3 hours
            duration = 3 * 60 * 60 * 1000;
        } else if (duration < 0) {
            duration = 0;
        }
        this.duration = duration;
    }

    public Integer getPercentViewed() {
        return percentViewed;
    }

    public void setPercentViewed(Integer percentViewed) {
        // Clamps to 0 through 100, so 130 is stored as 100 and -1 as 0.
        if (percentViewed > 100) {
            percentViewed = 100;
        } else if (percentViewed < 0) {
            percentViewed = 0;
        }
        this.percentViewed = percentViewed;
    }

    public Boolean getSkipped() {
        return skipped;
    }

    public void setSkipped(Boolean skipped) {
        this.skipped = skipped;
    }

    public Boolean getLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if (StringUtils.isNotEmpty(userId)) {
            this.userId = userId;
        }
    }
}
