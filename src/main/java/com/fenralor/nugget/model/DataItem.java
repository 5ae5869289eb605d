/*
 * Record that keeps its own dataId and forwards title, data type and modification time to a
 * DataItem2 created in every constructor, so meta is present for all of these accessors.
 */
package com.fenralor.nugget.model;

public class DataItem implements DataRecord {
    private DataItem2 meta;
    private String dataId;

    public DataItem() {
        this.meta = new DataItem2();
    }

    /**
     * Also stamps the modification time with CatalogUtils.getCurrentTimestampMs(); the no-argument
     * constructor leaves it at whatever DataItem2 starts with.
     */
    public DataItem(final String dataId, final String dataType) {
        this();
        this.dataId = dataId;
        this.meta.setDataType(dataType);
        this.meta.setModifiedTime(CatalogUtils.getCurrentTimestampMs());
    }

    public String getDataId() {
        return this.dataId;
    }

    public void setDataId(final String dataId) {
        this.dataId = dataId;
    }

    @Override
    public String getTitle() {
        return this.meta.getTitle();
    }

    @Override
    public void setTitle(final String title) {
        this.meta.setTitle(title);
    }

    @Override
    public String getDataType() {
        return this.meta.getDataType();
    }

    @Override
    public void setDataType(final String dataType) {
        this.meta.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return this.meta.getModifiedTime();
    }

    @Override
    public void setModifiedTime(final Long modifiedTime) {
        this.meta.setModifiedTime(modifiedTime);
    }
}
