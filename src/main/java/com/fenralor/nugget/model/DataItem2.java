/*
 * A plain serializable DataRecord that keeps its data type as a DataType2 and exposes it as that
 * type's string form, with setters that skip empty or null input.
 */
package com.fenralor.nugget.model;

import java.io.Serializable;

public class DataItem2 implements DataRecord, Serializable {
    private DataType2 dataType;
    private String title;
    private Long modifiedTime;

    public DataItem2() {

    }

    public DataItem2(String title, DataType2 dataType, Long modifiedTime) {
        this.dataType = dataType;
        this.title = title;
        this.modifiedTime = modifiedTime;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        // Null or empty titles keep the previous one.
        if (StringUtils.isNotEmpty(title)) {
            this.title = title;
        }
    }

    @Override
    public String getDataType() {
        // Returns null while no type is set.
        return dataType != null ? dataType.getDataTypeStr() : null;
    }

    @Override
    public void setDataType(String dataType) {
        // Null is ignored; the text is lowercased before DataType2.fromString, so input case
        // doesn't matter.
        if (dataType != null) {
            this.dataType = DataType2.fromString(dataType.toLowerCase());
        }
    }

    @Override
    public Long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

}
