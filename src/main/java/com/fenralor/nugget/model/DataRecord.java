package com.fenralor.nugget.model;

/**
 * Title, data type and modification time accessors shared by data records.
 */
public interface DataRecord {

    String getTitle();

    void setTitle(String title);

    /**
     * Data type is exchanged as text even where it is stored as a typed value.
     */
    String getDataType();

    void setDataType(String datatype);

    Long getModifiedTime();

    void setModifiedTime(Long modifiedTime);
}
