/*
 * Builds a record of background image assets from request rows, grouping the rows into one
 * ImageGroup per image id in a map. Title, type and modified time are kept in a DataItem2 metadata
 * object, and the DataRecord accessors pass straight through to it.
 */
package com.fenralor.nugget.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssetSetCollection implements DataRecord {
    private DataItem2 meta = null;
    private boolean published;
    private String setId;
    private HashMap<String, ImageGroup> assetSet;

    /**
     * Leaves assetSet null, so getAssetSet returns null until setAssetSet is called.
     */
    public AssetSetCollection() {
        meta = new DataItem2();
    }

    /**
     * assetSetData must be non-empty, because the first row supplies both the published flag and
     * the starting image id. Rows are grouped by runs of equal image_id: ids A, A, B give A with
     * two rows and B with one. A later run of an id already seen replaces the earlier entry.
     */
    public AssetSetCollection(List<RequestParams> assetSetData, String dataId) {
        meta = new DataItem2(dataId, DataType2.BACKGROUND_ASSETS, CatalogUtils.getCurrentTimestampMs());
        // Boolean.valueOf yields true only for "true" in any letter case; any other text gives
        // false.
        setPublished(Boolean.valueOf(StringUtils.getCleanStr(assetSetData.get(0).getStr("published"))));
        setSetId(dataId);
        String currImageId = assetSetData.get(0).getStr("image_id");
        List<RequestParams> snips = new ArrayList<>();
        assetSet = new HashMap<>();
        ImageGroup set = null;
        for (RequestParams assetSnip : assetSetData) {
            if (currImageId.equals(assetSnip.getStr("image_id"))) {
                snips.add(assetSnip);
            } else {
                set = new ImageGroup(snips);
                assetSet.put(currImageId, set);
                currImageId = assetSnip.getStr("image_id");
                snips.clear();
                snips.add(assetSnip);
            }
            // The current run is rebuilt and stored on every pass, which puts the last run in the
            // map when the loop ends.
            set = new ImageGroup(snips);
            assetSet.put(currImageId, set);
        }
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public boolean getPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public HashMap<String, ImageGroup> getAssetSet() {
        return assetSet;
    }

    public void setAssetSet(HashMap<String, ImageGroup> assetSet) {
        this.assetSet = assetSet;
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
