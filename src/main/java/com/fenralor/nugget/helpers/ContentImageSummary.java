package com.fenralor.nugget.helpers;

import android.app.Activity;

import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The other items of a category, split by where their image is: bundled with the app ("local"
 * image paths) or downloaded to the device (http image paths whose cached file exists). Each
 * getter gives the ids or descriptions of one group as a comma-separated string.
 */
public class ContentImageSummary {
    private final List<String> localIds = new ArrayList<>();
    private final List<String> httpIds = new ArrayList<>();
    private final List<String> localDescriptions = new ArrayList<>();
    private final List<String> httpDescriptions = new ArrayList<>();

    /**
     * Reads up to limit items of the category other than dataId.
     */
    public ContentImageSummary(Activity activity, String dataId, Category category, int limit) {
        List<ContentItem2> items = new ContentRepository(activity.getApplicationContext())
                .getRelatedContent(dataId, category, limit);
        for (ContentItem2 item : items) {
            String imagePath = item.getImagePath();
            if (ContentItem2.isRecordInOfflineJson(item)) {
                localIds.add(item.getDataId());
                localDescriptions.add(item.getDescription());
            } else if (imagePath != null && imagePath.startsWith("http")) {
                boolean png = imagePath.toLowerCase().contains(".png");
                if (new File(ImageLoader.getImageFilePath(activity, item.getDataId(), png)).exists()) {
                    httpIds.add(item.getDataId());
                    httpDescriptions.add(item.getDescription());
                }
            }
        }
    }

    public String getLocalImageIds() {
        return CatalogUtils.getCSVStringFromList(localIds);
    }

    public String getHttpImageIds() {
        return CatalogUtils.getCSVStringFromList(httpIds);
    }

    public String getLocalImageDescriptions() {
        return CatalogUtils.getCSVStringFromList(localDescriptions);
    }

    public String getHttpImageDescriptions() {
        return CatalogUtils.getCSVStringFromList(httpDescriptions);
    }
}
