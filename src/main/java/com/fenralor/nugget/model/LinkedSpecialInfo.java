/*
 * Holds a special-info entry that links to another data item by id and type, with a read-more link
 * and up to two questions, one simple and one advanced. Title, type and modified time live in a
 * DataItem2 created with the SPECIAL_INFO type.
 */
package com.fenralor.nugget.model;

public class LinkedSpecialInfo implements DataRecord {
    private DataItem2 meta = null;
    private String readMoreUrl;
    private Question simpleQn;
    private Question advancedQn;
    private String linkDataId;
    private DataType2 linkDataType;

    /**
     * Stamps the metadata with the current time in milliseconds.
     */
    public LinkedSpecialInfo(String dataId, String linkDataId, String linkDataType, String readMoreUrl) {
        this.meta = new DataItem2(dataId, DataType2.SPECIAL_INFO, CatalogUtils.getCurrentTimestampMs());
        setLinkDataId(linkDataId);
        setLinkDataType(linkDataType);
        setReadMoreUrl(readMoreUrl);
    }

    /**
     * Leaves the data id and modified time null in the metadata.
     */
    public LinkedSpecialInfo() {
        this.meta = new DataItem2(null, DataType2.SPECIAL_INFO, null);
    }

    public String getLinkDataId() {
        return linkDataId;
    }

    public void setLinkDataId(String linkDataId) {
        this.linkDataId = linkDataId;
    }

    /**
     * Converts the stored DataType2 back to its string form, or returns null when no type is set.
     */
    public String getLinkDataType() {
        return linkDataType != null ? linkDataType.getDataTypeStr() : null;
    }

    /**
     * Keeps the type as a DataType2 parsed with fromString, not as the raw string.
     */
    public void setLinkDataType(String linkDataType) {
        this.linkDataType = DataType2.fromString(linkDataType);
    }

    public String getReadMoreUrl() {
        return readMoreUrl;
    }

    public void setReadMoreUrl(String readMoreUrl) {
        this.readMoreUrl = readMoreUrl;
    }

    public Question getSimpleQn() {
        return simpleQn;
    }

    public void setSimpleQn(Question simpleQn) {
        // A null question, or one with empty text, is ignored and the previous value is kept, so
        // these setters cannot clear a question.
        if (simpleQn != null && StringUtils.isNotEmpty(simpleQn.getQuestion())) {
            this.simpleQn = simpleQn;
        }
    }

    public Question getAdvancedQn() {
        return advancedQn;
    }

    public void setAdvancedQn(Question advancedQn) {
        if (advancedQn != null && StringUtils.isNotEmpty(advancedQn.getQuestion())) {
            this.advancedQn = advancedQn;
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
