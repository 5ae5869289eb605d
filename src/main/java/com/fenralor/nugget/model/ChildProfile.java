/*
 * Builds a child profile record from request parameters and serves it through the DataRecord
 * accessors. The params constructor derives the id from the name, reads ages and personality, and
 * stamps a header with the name as title, the LEADER_PROFILE type and the current time. It then
 * turns the score, tags and categories values into two BiasMaps and a TagIndex. Title, type and
 * modified time live in the DataItem2 header, not in fields of this class.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class ChildProfile implements DataRecord {

  private String profileName;
  private String profileId;
  private Integer ageMin;
  private Integer ageMax;
  private String personality;
  /**
   * Holds title, data type and modified time; each DataRecord override here reads or writes it.
   */
  private DataItem2 header;

  private BiasMap genderBias;


  private BiasMap weightedTags;

  private TagIndex categories;

  /**
   * Categories stays null until setCategories runs, unlike the header and both bias maps, which
   * are created here.
   */
  public ChildProfile () {
    this.header = new DataItem2();
    this.genderBias = new BiasMap();
    this.weightedTags = new BiasMap();
  }

  public ChildProfile(RequestParams params) {
    this.setProfileName(params.getStr("profile_name"));
    // The id is derived from the field set on the line above, so the name must be set first; an
    // empty name leaves that field null when this runs.
    this.setProfileId(StringUtils.getCleanFbaseKey(this.profileName).toLowerCase());
    this.setAgeMin(params.getCleanAge("age_min"));
    this.setAgeMax(params.getCleanAge("age_max"));
    this.setPersonality(params.getStr("personality"));
    this.header = new DataItem2(this.getProfileName(), DataType2.LEADER_PROFILE, CatalogUtils.getCurrentTimestampMs());

    // Passes the raw parameter value rather than a string, leaving its parsing to BiasMap.
    this.genderBias =  BiasMap.biasMapGetNewGenderBias(params.get("pink_to_blue_score"));
    this.weightedTags = BiasMap.getNewWeightedTags(params.getCsvAsArrayList("tags"));

    // categories
    this.categories = TagIndex.getNewTagIndexFromCsv(params.getStr("categories"));
  }

  public String getProfileName() {
    return this.profileName;
  }

  /**
   * An empty name is ignored, so any earlier name is kept.
   */
  public void setProfileName(String profileName) {
    if (StringUtils.isNotEmpty(profileName)) {
      this.profileName = profileName;
    }
  }

  public String getProfileId() {
    return this.profileId;
  }

  public void setProfileId(String id) {
    if (StringUtils.isNotEmpty(id)) {
      this.profileId = id;
    }
  }

  public HashMap<String, Integer> getGenderBiasPercent() {
    return genderBias;
  }

  public void setGenderBiasPercent(HashMap<String, Integer> genderBiasPercent) {
    this.genderBias = BiasMap.getNewBiasMapFromHash(genderBiasPercent);
  }


  public HashMap<String, Integer> getWeightedTags() {
    return weightedTags;
  }


  public void setWeightedTags(HashMap<String, Integer> tags) {
    this.weightedTags = BiasMap.getNewBiasMapFromHash(tags);
  }

  public HashMap<String, Boolean> getCategories() {
    return categories;
  }

  /**
   * Entries are copied into a new TagIndex, an empty one for null or empty input, so later edits
   * to the caller's map do not reach this profile.
   */
  public void setCategories(HashMap<String, Boolean> categories) {
    this.categories = TagIndex.getNewIndexFromHash(categories);
  }

  public String getPersonality() {
    return personality;
  }

  public void setPersonality(String personality) {
    this.personality = personality;
  }

  public Integer getAgeMin() {
    return ageMin;
  }

  public void setAgeMin(Integer ageMin) {
    this.ageMin = ageMin;
  }

  public Integer getAgeMax() {
    return ageMax;
  }

  public void setAgeMax(Integer ageMax) {
    this.ageMax = ageMax;
  }

  @Override
  public String getTitle() {
    return this.header.getTitle();
  }

  @Override
  public void setTitle(String title) {
    this.header.setTitle(title);
  }

  @Override
  public String getDataType() {
    return this.header.getDataType();
  }

  @Override
  public void setDataType(String dataType) {
    this.header.setDataType(dataType);
  }

  @Override
  public Long getModifiedTime() {
    return this.header.getModifiedTime();
  }

  @Override
  public void setModifiedTime(Long modifiedTime) {
    this.header.setModifiedTime(modifiedTime);
  }
}
