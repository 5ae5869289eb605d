/*
 * Holds one feedback entry: the school uid, a rating, a message, the app version and a modified
 * timestamp.
 */
package com.fenralor.nugget.model;

public class Feedback
{
    private String schoolUid;
    /**
     * The setter does not check the range; an unset rating reads as 0.
     */
    private int rating;
    private String message;
    private long appVersion;
    private long modifiedTs;

    public String getSchoolUid() {
        return schoolUid;
    }

    public void setSchoolUid(String schoolUid) {
        this.schoolUid = schoolUid;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(long appVersion) {
        this.appVersion = appVersion;
    }

    public long getModifiedTs() {
        return modifiedTs;
    }

    public void setModifiedTs(long modifiedTs) {
        this.modifiedTs = modifiedTs;
    }
}
