/*
 * Builds a news content item from request parameters, keeping every ContentItem field in a
 * NuggetData of type NEWS and passing each accessor through to it. The params constructor lets
 * NuggetData read the common fields, adds the emotion, and copies the featured image into the
 * default image. It then keys the item by its title through getNewsDataId. The no-arg constructor
 * creates an empty NEWS record for later filling through the setters.
 */
package com.fenralor.nugget.model;

import java.io.Serializable;
import java.util.HashMap;

public class NewsItem implements ContentItem, Serializable {

  public NewsItem() {
    this.item = new NuggetData("", DataType2.NEWS);
  }
  public NewsItem(RequestParams params) {
    this.item = new NuggetData(params, DataType2.NEWS);
    this.setEmotion(params.getStr("emotion"));

    // Reads the featured image NuggetData has just parsed, so this must follow the record's
    // creation.
    this.setDefaultImage(this.getFeaturedImage());
    // The description is passed as empty, so the id is just the cleaned, lowercased title.
    String dataId = NewsItem.getNewsDataId(this.getTitle(), "");
    this.setDataId(dataId);
  }


  /**
   * Every override below dereferences this record and keeps no copy of its own, so both
   * constructors create it first.
   */
  private NuggetData item;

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
  public void setLang(String lang) {
    this.item.setLang(lang);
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
    this.item.setGenderBiasPercent(genderBiasPercent);
  }

  @Override
  public HashMap<String, Boolean> getTagIndex() {
    return this.item.getTagIndex();
  }

  @Override
  public void setTagIndex(HashMap<String, Boolean> tagIndex) {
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
    return this.item.getIsFun();
  }

  @Override
  public void setIsFun(Boolean isFun) {
    this.item.setIsFun(isFun);
  }


  /**
   * Builds a key from the cleaned, lowercased title, then appends "-" and the cleaned description,
   * which is not lowercased. With both empty the result is ""; with only a description it starts
   * with "-"; with only a title there is no dash.
   */
  public static String getNewsDataId(String title, String description) {
    String firebaseKey = "";
    if (StringUtils.isNotEmpty(title)) {
      String cleanTitle = StringUtils.getCleanFbaseKey(title).toLowerCase();
      firebaseKey = cleanTitle;
    }

    if (StringUtils.isNotEmpty(description)) {
      String cleanDesc = StringUtils.getCleanFbaseKey(description);
      firebaseKey = firebaseKey + "-" + cleanDesc;
    }
    return firebaseKey;
  }

}
