/*
 * Holds viewing progress split into learn and fun content. For each it keeps a total count, a
 * total time, an image url and a map of per-category ViewStats. Title, data type and modified time
 * live in a DataItem2 header. No method here updates one field from another, so totals and
 * category maps agree only if whoever sets them keeps them in step.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class ProgressStats implements DataRecord {

  private int learnTotalNumViewed;

  private int learnTotalTimeViewed;
  private String learnImageUrl;
  private int funTotalNumViewed;
  private int funTotalTimeViewed;
  private String funImageUrl;

  /**
   * Both maps start empty rather than null, so entries can be added without a setter call.
   */
  private HashMap<String, ViewStats> funCategories = new HashMap<String, ViewStats>();
  private HashMap<String, ViewStats> learnCategories = new HashMap<String, ViewStats>();


  /**
   * Only the header is created; counts start at 0 and image urls at null.
   */
  public ProgressStats() {
    this.header = new DataItem2();
  }

  private DataItem2 header;

  public int getLearnTotalNumViewed() {
    return learnTotalNumViewed;
  }

  public void setLearnTotalNumViewed(int learnTotalNumViewed) {
    this.learnTotalNumViewed = learnTotalNumViewed;
  }

  public int getLearnTotalTimeViewed() {
    return learnTotalTimeViewed;
  }

  public void setLearnTotalTimeViewed(int learnTotalTimeViewed) {
    this.learnTotalTimeViewed = learnTotalTimeViewed;
  }

  public String getFunImageUrl() {
    return funImageUrl;
  }

  public void setFunImageUrl(String funImageUrl) {
    this.funImageUrl = funImageUrl;
  }

  public String getLearnImageUrl() {
    return learnImageUrl;
  }

  public void setLearnImageUrl(String learnImageUrl) {
    this.learnImageUrl = learnImageUrl;
  }

  public int getFunTotalNumViewed() {
    return funTotalNumViewed;
  }

  public void setFunTotalNumViewed(int funTotalNumViewed) {
    this.funTotalNumViewed = funTotalNumViewed;
  }

  public int getFunTotalTimeViewed() {
    return funTotalTimeViewed;
  }

  public void setFunTotalTimeViewed(int funTotalTimeViewed) {
    this.funTotalTimeViewed = funTotalTimeViewed;
  }

  public HashMap<String, ViewStats> getListOfFunCategories() {
    return funCategories;
  }

  /**
   * Stores the given map itself, so later changes through either reference are shared; passing
   * null makes the getter return null.
   */
  public void setListOfFunCategories(HashMap<String, ViewStats> funCategories) {
    this.funCategories = funCategories;
  }

  public HashMap<String, ViewStats> getListOfLearnCategories() {
    return learnCategories;
  }

  public void setListOfLearnCategories(HashMap<String, ViewStats> learnCategories) {
    this.learnCategories = learnCategories;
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
