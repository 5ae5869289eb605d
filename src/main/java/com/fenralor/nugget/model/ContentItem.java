/*
 * Accessor contract for a content record, layered on DataRecord and Serializable so
 * implementations can pass through Java serialization. Numeric and boolean properties use wrapper
 * types, so they can be null.
 */
package com.fenralor.nugget.model;

import java.io.Serializable;
import java.util.HashMap;

public interface ContentItem extends DataRecord, Serializable {

    /**
     * Ages come as two min/max pairs, a best range and a limit range, each read and written
     * independently; nothing here requires min to be below max.
     */
    Integer getAgeBestMax();

    Integer getAgeBestMin();

    Integer getAgeLimitMax();

    Integer getAgeLimitMin();

    /**
     * Map-valued properties are declared as HashMap rather than Map, so implementations and
     * callers must use that concrete type.
     */
    HashMap<String, Boolean> getCategories();

    String getDataId();

    Integer getDateToPublish();

    String getDefaultImage();

    String getDescription();

    String getEmotion();

    String getFeaturedImage();

    HashMap<String, Integer> getGenderBiasPercent();

    Boolean getIsFun();

    String getLang();

    HashMap<String, Boolean> getTagIndex();

    String getUrl();

    Integer getValueScore();

    void setAgeBestMax(Integer ageBestMax);

    void setAgeBestMin(Integer ageBestMin);

    void setAgeLimitMax(Integer ageLimitMax);

    void setAgeLimitMin(Integer ageLimitMin);

    void setCategories(HashMap<String, Boolean> categories);

    void setDataId(String dataId);

    void setDateToPublish(Integer dateToPublish);

    void setDefaultImage(String defaultImage);

    void setDescription(String description);

    void setEmotion(String emotion);

    void setFeaturedImage(String featuredImage);

    void setGenderBiasPercent(HashMap<String, Integer> genderBiasPercent);

    void setIsFun(Boolean isFun);

    void setLang(String lang);

    void setTagIndex(HashMap<String, Boolean> tagIndex);

    void setUrl(String url);

    void setValueScore(Integer valueScore);
}
