/*
 * Collects image parts from a list of request rows into a map keyed by part_id, with a single
 * ordering flag for the whole group.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;
import java.util.List;

public class ImageGroup {

    private HashMap<String, ImagePart> imageParts;
    private boolean ordered;

    public ImageGroup() {}

    public ImageGroup(List<RequestParams> imagesReqParamsList) {
        // The list must be non-empty: the ordering flag comes from the first row only, and
        // Boolean.valueOf is true only for the text true in any case. Rows sharing a part_id
        // overwrite earlier ones.
        RequestParams firstEntry = imagesReqParamsList.get(0);
        setOrdered(Boolean.valueOf(StringUtils.getCleanStr(firstEntry.getStr("is_ordered"))));
        imageParts = new HashMap<>();
        for (RequestParams reqParams : imagesReqParamsList) {
            ImagePart imagePart = new ImagePart();
            imagePart.setImageUrl(reqParams.getStr("image_url"));
            imagePart.setSeqNum(reqParams.getStr("seq_id"));
            imageParts.put(reqParams.getStr("part_id"), imagePart);
        }
    }

    public HashMap<String, ImagePart> getImageParts() {
        return imageParts;
    }

    public void setImageParts(HashMap<String, ImagePart> imageParts) {
        this.imageParts = imageParts;
    }

    public boolean getOrdered() {
        return ordered;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }
}
