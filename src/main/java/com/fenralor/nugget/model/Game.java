/*
 * A game content item. The ContentItem fields live in a wrapped NuggetData of type GAMES, and Game
 * adds an embed code, a web-only flag and a portrait flag that may be unset. The RequestParams
 * constructor cleans the link and writes it back into the params before building the wrapped item.
 * It then derives the data id and reads the string flags. All the ContentItem accessors further
 * down only forward to the wrapped item, so the item must never be null.
 */
package com.fenralor.nugget.model;

import java.io.Serializable;
import java.util.HashMap;

public class Game implements ContentItem, Serializable
{
    /**
     * Stays null until a non-empty embed code is set.
     */
    private String embedCode;
    private boolean webOnly;
    /**
     * A Boolean, so null means the orientation is unknown, as distinct from true or false.
     */
    private Boolean portrait;

    private NuggetData item;

    public Game()
    {
        // The no-arg constructor still builds a wrapped item, so the forwarding accessors work
        // right after construction.
        this.item = new NuggetData("", DataType2.GAMES);
    }

    public Game (RequestParams params)
    {
        // Runs before NuggetData is built from params, so any "link" it reads is already cleaned.
        params.put("link", getCleanGameUrl(params.getStr("link")));
        this.item = new NuggetData(params, DataType2.GAMES);
        this.setEmbedCode(params.getEmbedCode("embed_code"));

        // The game key comes from the link, falling back to the featured image
        this.setDataId(StringUtils.getFbaseKeyFromUrl(params.getStr("link")));
        if(StringUtils.isEmpty(this.getDataId()) && StringUtils.isNotEmpty(this.getFeaturedImage()))
        {
            // getFeaturedImage reads from the wrapped item, so this fallback depends on the item
            // built above having set the image.
            this.setDataId(StringUtils.getFbaseKeyFromUrl(this.getFeaturedImage()));
        }

        String webOnlyStr = StringUtils.getCleanStr(params.getStr("is_web_only"));
        // Only "true" in any case, after cleaning, turns the flag on; empty, missing or any other
        // text turns it off.
        if(StringUtils.isNotEmpty(webOnlyStr) && "true".equalsIgnoreCase(webOnlyStr))
        {
            this.setWebOnly(true);
        }
        else
        {
            this.setWebOnly(false);
        }

        String portraitStr = StringUtils.getCleanStr(params.getStr("is_portrait"));
        // An empty value leaves the orientation unknown, "true" gives true, and any other text
        // gives false.
        if(StringUtils.isEmpty(portraitStr))
        {
            this.setPortrait(null);
        }
        else if("true".equalsIgnoreCase(portraitStr))
        {
            this.setPortrait(true);
        }
        else
        {
            this.setPortrait(false);
        }

    }

    /**
     * Adds a trailing slash to links that contain "games.example"; for example ".../play" becomes
     * ".../play/". A null, empty or already slash-ended link comes back unchanged.
     */
    public static String getCleanGameUrl(String gameUrl)
    {
        if(StringUtils.isNotEmpty(gameUrl) && gameUrl.contains("games.example") && !gameUrl.endsWith("/"))
        {
            gameUrl += "/";
        }
        return gameUrl;
    }

    public String getEmbedCode() {
        return embedCode;
    }

    public void setEmbedCode(String embedCode) {
        // An empty embed code is ignored, so an earlier value is not lost.
        if(StringUtils.isNotEmpty(embedCode))
        {
            this.embedCode = embedCode;
        }
    }

    public boolean getWebOnly() {
        return webOnly;
    }

    public void setWebOnly(boolean webOnly) {
        this.webOnly = webOnly;
    }

    public Boolean getPortrait() {
        return portrait;
    }

    public void setPortrait(Boolean portrait) {
        this.portrait = portrait;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Pass Data to NuggetData

    @Override
    public String getTitle() {
        return this.item.getTitle();
    }

    @Override
    public void setTitle(String title) {
        this.item.setTitle(title);
    }

    @Override
    public String getDataType() {
        return this.item.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        this.item.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return this.item.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        this.item.setModifiedTime(modifiedTime);
    }

    @Override
    public String getDataId() {
        // In the RequestParams path this id comes from the link or the featured image and can
        // still be empty if neither gives a key.
        return this.item.getDataId();
    }

    @Override
    public void setDataId(String dataId) {
        this.item.setDataId(dataId);
    }

    @Override
    public String getDescription() {
        return this.item.getDescription();
    }

    @Override
    public void setDescription(String description) {
        this.item.setDescription(description);
    }

    @Override
    public String getUrl() {
        return this.item.getUrl();
    }

    @Override
    public void setUrl(String url) {
        this.item.setUrl(url);
    }

    @Override
    public String getFeaturedImage() {
        return this.item.getFeaturedImage();
    }

    @Override
    public void setFeaturedImage(String featuredImage) {
        this.item.setFeaturedImage(featuredImage);
    }

    @Override
    public String getDefaultImage() {
        return this.item.getDefaultImage();
    }

    @Override
    public void setDefaultImage(String defaultImage) {
        this.item.setDefaultImage(defaultImage);
    }

    @Override
    public String getLang() {
        return this.item.getLang();
    }

    @Override
    public void setLang(String Lang) {
        this.item.setLang(Lang);
    }

    @Override
    public Integer getAgeLimitMin() {
        return this.item.getAgeLimitMin();
    }

    @Override
    public void setAgeLimitMin(Integer ageLimitMin) {
        this.item.setAgeLimitMin(ageLimitMin);
    }

    @Override
    public Integer getAgeLimitMax() {
        return this.item.getAgeLimitMax();
    }

    @Override
    public void setAgeLimitMax(Integer ageLimitMax) {
        this.item.setAgeLimitMax(ageLimitMax);
    }

    @Override
    public Integer getAgeBestMin() {
        return this.item.getAgeBestMin();
    }

    @Override
    public void setAgeBestMin(Integer ageBestMin) {
        this.item.setAgeBestMin(ageBestMin);
    }

    @Override
    public Integer getAgeBestMax() {
        return this.item.getAgeBestMax();
    }

    @Override
    public void setAgeBestMax(Integer ageBestMax) {
        this.item.setAgeBestMax(ageBestMax);
    }

    @Override
    public HashMap<String, Integer> getGenderBiasPercent() {
        return this.item.getGenderBiasPercent();
    }

    @Override
    public void setGenderBiasPercent(HashMap<String, Integer> genderBiasPercent) {
        // BiasMap.biasMapGetPercent can read this map with a 0 default for missing keys.
        this.item.setGenderBiasPercent(genderBiasPercent);
    }

    @Override
    public HashMap<String, Boolean> getTagIndex() {
        return this.item.getTagIndex();
    }

    @Override
    public void setTagIndex(HashMap<String, Boolean> tagIndex) {
        // Maps of this type are what BiasMap.getNewWeightedTags turns into weighted tags.
        this.item.setTagIndex(tagIndex);
    }

    @Override
    public HashMap<String, Boolean> getCategories() {
        return this.item.getCategories();
    }

    @Override
    public void setCategories(HashMap<String, Boolean> categories) {
        this.item.setCategories(categories);
    }

    @Override
    public Integer getDateToPublish() {
        return this.item.getDateToPublish();
    }

    @Override
    public void setDateToPublish(Integer dateToPublish) {
        this.item.setDateToPublish(dateToPublish);
    }

    @Override
    public Integer getValueScore() {
        return this.item.getValueScore();
    }

    @Override
    public void setValueScore(Integer valueScore) {
        this.item.setValueScore(valueScore);
    }

    @Override
    public String getEmotion() {
        return this.item.getEmotion();
    }

    @Override
    public void setEmotion(String emotion) {
        this.item.setEmotion(emotion);
    }

    @Override
    public Boolean getIsFun() {
        // A Boolean, so callers should handle null.
        return this.item.getIsFun();
    }

    @Override
    public void setIsFun(Boolean isFun) {
        this.item.setIsFun(isFun);
    }
}
