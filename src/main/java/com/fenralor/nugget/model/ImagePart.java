/*
 * Holds one image's URL and its sequence number as text, as ImageGroup fills them in from request
 * rows.
 */
package com.fenralor.nugget.model;

public class ImagePart {

    /**** ImagePart specific params ****/
    private String imageUrl;
    private String seqNum;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSeqNum() {
        return seqNum;
    }

    public void setSeqNum(String seqNum) {
        this.seqNum = seqNum;
    }
}
