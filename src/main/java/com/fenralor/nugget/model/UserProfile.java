/*
 * Plain mutable holder for per-user profile values, with getter and setter pairs and no validation
 * or derived state. Unset fields keep Java defaults: null for strings, 0 for numbers and false for
 * topicsEnabled. Unlike ContentItem2, it does not implement Model, so it is not declared
 * Serializable.
 */
package com.fenralor.nugget.model;

public class UserProfile {

    private String schoolUid;
    /**
     * Held as a single String; nothing in this class imposes a format on how several ids are
     * combined.
     */
    private String orderIds;
    private long firstVersion;
    private String installReferrer;
    private String countryCode;
    private long createTime;
    private String fcmToken;
    /**
     * Stays 0 until set, so 0 cannot be told apart from a year that was never provided.
     */
    private long birthYear;
    private boolean topicsEnabled;

    public String getSchoolUid() {
        return schoolUid;
    }

    public void setSchoolUid(String schoolUuid) {
        this.schoolUid = schoolUuid;
    }

    public String getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(String orderIds) {
        this.orderIds = orderIds;
    }

    public long getFirstVersion() {
        return firstVersion;
    }

    public void setFirstVersion(long firstVersion) {
        this.firstVersion = firstVersion;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public void setInstallReferrer(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public long getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(long birthYear) {
        this.birthYear = birthYear;
    }

    public boolean getTopicsEnabled() {
        return topicsEnabled;
    }

    public void setTopicsEnabled(boolean topicsEnabled) {
        this.topicsEnabled = topicsEnabled;
    }
}
