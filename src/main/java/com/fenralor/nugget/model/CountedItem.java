/*
 * Wraps a DataItem2 and adds a non-negative count, passing the DataRecord title, type and
 * modified-time accessors through to the wrapped item.
 */
package com.fenralor.nugget.model;

public class CountedItem implements DataRecord
{
    private DataItem2 item;
    private Long count;

    /**
     * Leaves the count null; only the Long constructor defaults it to 0.
     */
    public CountedItem()
    {
        this.item = new DataItem2();
    }

    /**
     * Keeps only a positive count and stores 0 otherwise, and stamps the new item with the current
     * time in milliseconds.
     */
    public  CountedItem(Long count)
    {
        this.count = 0L;

        if(count != null && count > 0) {
            this.count = count;
        }

        this.item = new DataItem2(null, null, CatalogUtils.getCurrentTimestampMs());
    }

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

    public Long getCount() {
        return count;
    }

    /**
     * Ignores null, zero and negative values, so the old count stays in place.
     */
    public void setCount(Long count) {
        if(count != null && count > 0)
        {
            this.count = count;
        }
    }
}
