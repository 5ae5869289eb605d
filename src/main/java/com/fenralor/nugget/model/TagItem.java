/*
 * Describes one tag as a record with a cleaned tag id, a display name, a description and an image
 * URL. A DataItem2 of type TAG holds the title, type and modified time. A TagItem can be built
 * from a name alone or from the request parameters "name", "desc" and "fea_image".
 */
package com.fenralor.nugget.model;

public class TagItem implements DataRecord {
    private DataItem2 meta;
    private String tagId;
    private String tagName;
    private String description;
    private String imageUrl;

    /**
     * Leaves all tag fields null and uses default metadata.
     */
    public TagItem() {
        this.meta = new DataItem2();
    }

    public TagItem(String tagName) {
        this(tagName, "", "");
    }

    public TagItem(RequestParams reqData) {
        this(reqData.getStr("name"), reqData.getStr("desc"), reqData.getStr("fea_image"));
    }

    public TagItem(String tagName, String description, String imageUrl) {
        // The id is the cleaned name, while the metadata below uses the raw name as its data id
        // and is stamped with the current time.
        setTagId(StringUtils.getCleanFbaseKey(tagName));
        setTagName(tagName);
        setDescription(description);
        setImageUrl(imageUrl);
        this.meta = new DataItem2(tagName, DataType2.TAG, CatalogUtils.getCurrentTimestampMs());
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        // Each setter ignores empty values and keeps the current one, so a field never given a
        // non-empty value stays null.
        if (StringUtils.isNotEmpty(tagId)) {
            this.tagId = tagId;
        }
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        if (StringUtils.isNotEmpty(tagName)) {
            this.tagName = tagName;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if (StringUtils.isNotEmpty(description)) {
            this.description = description;
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        if (StringUtils.isNotEmpty(imageUrl)) {
            this.imageUrl = imageUrl;
        }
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
}
