/*
 * Holds one content item's catalog fields, filled either through setters or from a RequestParams
 * row read by keys such as desc, link and age_limit_min. Each string setter for a field kept here,
 * and setDataId after cleaning, ignores an empty value, and setDateToPublish ignores values below
 * 20150101. A rejected input therefore leaves the field as it was, which is null on a new object.
 * Title, data type and modified time live in the DataItem2 held in titleEntry, which each
 * constructor creates. The tag, category and gender-bias maps are rebuilt into TagIndex and
 * BiasMap objects on every set.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class NuggetData implements ContentItem, DataRecord {

    /**
     * Set only through setDataId, which the row constructor does not call, so ids come from
     * outside.
     */
    protected String dataId;

    private String description;
    private String url;
    private String featuredImage;
    private String defaultImage;
    private String lang;
    private Integer ageLimitMin;
    private Integer ageLimitMax;
    private Integer ageBestMin;
    private Integer ageBestMax;
    private Integer valueScore;
    private String emotion;
    private Boolean isFun;
    private Integer dateToPublish;

    private DataItem2 titleEntry;

    private BiasMap genderBias;
    private TagIndex tagIndex;
    private TagIndex categoryIndex;

    /**
     * Leaves every field null except titleEntry, which the title, type and time accessors need.
     */
    public NuggetData() {
        titleEntry = new DataItem2();
    }

    /**
     * The title entry is stamped with the current time in milliseconds.
     */
    public NuggetData(String title, DataType2 dataType) {
        titleEntry = new DataItem2(title, dataType, CatalogUtils.getCurrentTimestampMs());
    }

    /**
     * Each column is read by key, and empty strings are rejected by the guarded setters, so those
     * fields stay null.
     */
    public NuggetData(RequestParams st, DataType2 dataType) {
        setDescription(st.getStr("desc"));
        setUrl(st.getStr("link"));
        setFeaturedImage(st.getStr("fea_image"));
        setLang(st.getStr("language"));
        setAgeLimitMin(st.getCleanAge("age_limit_min"));
        setAgeLimitMax(st.getCleanAge("age_limit_max"));
        setAgeBestMin(st.getCleanAge("age_best_min"));
        setAgeBestMax(st.getCleanAge("age_best_max"));
        // The date text is parsed as MM/dd/yyyy and turned into a number before the 20150101 floor
        // is applied.
        setDateToPublish(CatalogUtils.getNumericDateFromString(st.getStr("date_to_publish"),
                "MM/dd/yyyy"));
        // 1 is passed as the fallback for value_score.
        setValueScore(st.getInt("value_score", 1));
        // isFun is false only when fun_learn equals Learn, ignoring case; any other value, null
        // included, gives true.
        setIsFun(!("Learn".equalsIgnoreCase(st.getStr("fun_learn"))));
        setEmotion(st.getStr("emotion"));
        titleEntry = new DataItem2(st.getStr("title"), dataType,
                CatalogUtils.getCurrentTimestampMs());

        // pink_to_blue_score is passed as a raw value rather than a string to build the
        // gender-bias map.
        genderBias = BiasMap.biasMapGetNewGenderBias(st.get("pink_to_blue_score"));
        // Tags and categories arrive as comma-separated text and become separate TagIndex maps.
        tagIndex = TagIndex.getNewTagIndexFromCsv(st.getStr("tags"));
        categoryIndex = TagIndex.getNewTagIndexFromCsv(st.getStr("categories"));
    }

    @Override
    public Integer getDateToPublish() {
        return dateToPublish;
    }

    @Override
    public void setDateToPublish(Integer dateToPublish) {
        // Values below the floor are dropped: 20141231 leaves the old value, while 20150101 is
        // stored.
        if (dateToPublish >= 20150101) {
            this.dateToPublish = dateToPublish;
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            this.url = url;
        }
    }

    @Override
    public String getFeaturedImage() {
        return featuredImage;
    }

    @Override
    public void setFeaturedImage(String fea_img) {
        if (StringUtils.isNotEmpty(fea_img)) {
            this.featuredImage = fea_img;
        }
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        if (StringUtils.isNotEmpty(description)) {
            this.description = description;
        }
    }

    @Override
    public HashMap<String, Boolean> getTagIndex() {
        // The TagIndex itself is returned, so changes the caller makes to the map reach this
        // object.
        return tagIndex;
    }

    @Override
    public void setTagIndex(HashMap<String, Boolean> tagIndex) {
        // The given map is copied into a new TagIndex through getNewIndexFromHash.
        this.tagIndex = TagIndex.getNewIndexFromHash(tagIndex);
    }

    @Override
    public HashMap<String, Boolean> getCategories() {
        return categoryIndex;
    }

    @Override
    public void setCategories(HashMap<String, Boolean> categories) {
        this.categoryIndex = TagIndex.getNewIndexFromHash(categories);
    }

    @Override
    public String getLang() {
        return lang;
    }

    @Override
    public void setLang(String lang) {
        if (StringUtils.isNotEmpty(lang)) {
            this.lang = lang;
        }
    }

    @Override
    public HashMap<String, Integer> getGenderBiasPercent() {
        return genderBias;
    }

    @Override
    public void setGenderBiasPercent(HashMap<String, Integer> gender_bias) {
        this.genderBias = BiasMap.getNewBiasMapFromHash(gender_bias);
    }

    @Override
    public String getDataId() {
        return dataId;
    }

    @Override
    public void setDataId(String dataId) {
        // The id is cleaned first, and if cleaning leaves it empty, the previous id stays.
        String clean = StringUtils.getCleanFbaseKey(dataId);
        if (StringUtils.isNotEmpty(clean)) {
            this.dataId = clean;
        }
    }

    @Override
    public Integer getAgeLimitMin() {
        return ageLimitMin;
    }

    @Override
    public void setAgeLimitMin(Integer ageLimitMin) {
        // Age bounds accept any value, null included, with no check that the minimum is below the
        // maximum.
        this.ageLimitMin = ageLimitMin;
    }

    @Override
    public Integer getAgeLimitMax() {
        return ageLimitMax;
    }

    @Override
    public void setAgeLimitMax(Integer ageLimitMax) {
        this.ageLimitMax = ageLimitMax;
    }

    @Override
    public Integer getAgeBestMin() {
        return ageBestMin;
    }

    @Override
    public void setAgeBestMin(Integer ageBestMin) {
        this.ageBestMin = ageBestMin;
    }

    @Override
    public Integer getAgeBestMax() {
        return ageBestMax;
    }

    @Override
    public void setAgeBestMax(Integer ageBestMax) {
        this.ageBestMax = ageBestMax;
    }

    @Override
    public String getDefaultImage() {
        return defaultImage;
    }

    @Override
    public void setDefaultImage(String defaultImage) {
        if (StringUtils.isNotEmpty(defaultImage)) {
            this.defaultImage = defaultImage;
        }
    }

    @Override
    public String getTitle() {
        // Delegates to titleEntry, as do the data-type and modified-time accessors below.
        return titleEntry.getTitle();
    }

    @Override
    public void setTitle(String title) {
        this.titleEntry.setTitle(title);
    }

    @Override
    public String getDataType() {
        return titleEntry.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        this.titleEntry.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return titleEntry.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        this.titleEntry.setModifiedTime(modifiedTime);
    }

    @Override
    public Integer getValueScore() {
        return valueScore;
    }

    @Override
    public void setValueScore(Integer valueScore) {
        this.valueScore = valueScore;
    }

    @Override
    public String getEmotion() {
        return emotion;
    }

    @Override
    public void setEmotion(String emotion) {
        if (StringUtils.isNotEmpty(emotion)) {
            this.emotion = emotion;
        }
    }

    @Override
    public Boolean getIsFun() {
        return isFun;
    }

    @Override
    public void setIsFun(Boolean isFun) {
        // Unlike the string setters, this stores null as given.
        this.isFun = isFun;
    }

}
