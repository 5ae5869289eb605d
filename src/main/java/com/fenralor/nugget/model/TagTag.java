/*
 * Holds the tags related to one tag as a map with untyped values, under metadata of type TAG_TAG
 * stamped at creation.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class TagTag implements DataRecord {
    private DataItem2 meta;
    private HashMap<String, Object> relatedTags;

    public TagTag() {
        this.meta = new DataItem2("", DataType2.TAG_TAG, CatalogUtils.getCurrentTimestampMs());
    }

    /**
     * Returns the number of related-tag entries, or 0 when the map was never set. tagTag must be
     * non-null.
     */
    public static Integer getRelationsCount(TagTag tagTag) {
        if (tagTag.getRelatedTags() != null) {
            return tagTag.getRelatedTags().size();
        } else {
            return 0;
        }
    }

    public HashMap<String, Object> getRelatedTags() {
        return relatedTags;
    }

    public void setRelatedTags(HashMap<String, Object> relatedTags) {
        // A null map is ignored, so once set, the related tags cannot be cleared through this
        // setter.
        if (relatedTags != null) {
            this.relatedTags = relatedTags;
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
        // Always reports TAG_TAG from the enum, whatever setDataType stored in the metadata.
        return DataType2.TAG_TAG.getDataTypeStr();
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
