/*
 * Builds an inventory record from request parameters. The "pic" value becomes the cloudinary id
 * and, through StringUtils.getFbaseKeyFromUrl, the inventory id, while name, description and
 * rarity fill the rest. Title, data type and modified time sit in a DataItem2 header created with
 * an empty title, the INVENTORY_DATABASE type and the construction time.
 */
package com.fenralor.nugget.model;

public class InventoryItem implements DataRecord {

  private String inventoryId;
  private String description;
  private String cloudinaryId;

  private int rarityScore;



  public InventoryItem() {
  }
  public InventoryItem(RequestParams params) {
    String imageUrl = params.getStr("pic");
    String dataId = getInventoryIdFromUrl(imageUrl);
    // Must run before setDescription, which stores a description only once an inventory id is set;
    // an empty key from pic leaves both null.
    this.setInventoryId(dataId);
    this.setTitle(params.getStr("name"));
    this.setDescription(params.getStr("description"));
    this.setCloudinaryId(params.getStr("pic"));
    this.setRarityScore(params.getInt("rarity"));
  }

  public static String getInventoryIdFromUrl(String pic) {
    return StringUtils.getFbaseKeyFromUrl(pic);
  }

  public String getInventoryId() {
    return inventoryId;
  }

  public void setInventoryId(String inventoryId) {
    if (StringUtils.isNotEmpty(inventoryId)) {
      this.inventoryId = inventoryId;
    }
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    if (StringUtils.isNotEmpty(this.inventoryId)) {
      this.description = description;
    }
  }

  public String getCloudinaryId() {
    return cloudinaryId;
  }

  public void setCloudinaryId(String cloudinaryId) {
    if (StringUtils.isNotEmpty(cloudinaryId)) {
      this.cloudinaryId = cloudinaryId;
    }
  }

  public int getRarityScore() {
    return rarityScore;
  }

  public void setRarityScore(int rarityScore) {
    this.rarityScore = rarityScore;
  }

  /**
   * Field initializers run before any constructor body, so the header exists when the params
   * constructor calls setTitle, although it is declared further down.
   */
  private DataItem2 header = new DataItem2("", DataType2.INVENTORY_DATABASE, CatalogUtils.getCurrentTimestampMs());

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
