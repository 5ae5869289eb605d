/*
 * A user's profile as a DataRecord: id, name, gender flag, birth year, creation time, leader
 * profile id, cartoon and interest tag indexes, an auth name and email, and a parent link. It can
 * be built empty, from request parameters, or from sign-in data. The two filled constructors
 * create the DataItem2 metadata with the USER_PROFILE type, and the DataRecord methods delegate to
 * it. The setters for id, name and birth year ignore invalid input, so a rejected value keeps the
 * earlier one.
 */
package com.fenralor.nugget.model;

import java.util.HashMap;

public class UserProfile2 implements DataRecord {
    private String userId;
    private Boolean editor;
    private String name;
    private boolean isBoy;
    /**
     * Stays 0 until setBirthYear accepts a year.
     */
    private int birthYear;

    /**
     * Text form of the creation time, set by the sign-in constructor from the same timestamp as
     * the metadata.
     */
    private String userCreateTime;

    private String leaderProfileId;

    private DataItem2 metadata;
    private TagIndex cartoons;
    private TagIndex interests;

    private UserAuthProfile userProfileGoogleAuth;
    private ParentLink userParentLink;

    public UserProfile2() {
        metadata = new DataItem2();
        cartoons = new TagIndex();
        interests = new TagIndex();
        userProfileGoogleAuth = new UserAuthProfile();
        userParentLink = new ParentLink();
    }

    public UserProfile2(RequestParams requestParams) {
        // getStr yields the cleaned value, or empty for a missing key. After getCleanFbaseKey the
        // value is lower-cased, and setUserId ignores an empty result. The metadata title below
        // reuses this id.
        this.setUserId(StringUtils.getCleanFbaseKey(requestParams.getStr("name")).toLowerCase());
        this.setIsBoy(getIsBoyFromGender(requestParams.getStr("gender")));
        this.setBirthYear(requestParams.getInt("birth_year"));

        // generate metadata from the user profile
        this.metadata = new DataItem2(this.getUserId(), DataType2.USER_PROFILE, CatalogUtils.getCurrentTimestampMs());

        // Reads raw values through get rather than getStr, so the uncleaned CSV text, or null for
        // a missing key, goes to TagIndex.getNewTagIndexFromCsv.
        this.cartoons = TagIndex.getNewTagIndexFromCsv(requestParams.get("cartoons"));
        this.interests = TagIndex.getNewTagIndexFromCsv(requestParams.get("interests"));
        this.userProfileGoogleAuth = new UserAuthProfile();
        this.userParentLink = new ParentLink();
    }

    public UserProfile2(String uid, String email, String displayName, String leaderProfileId,
                        int birthYear, boolean _isBoy, String deviceRegistration) {
        // With an empty uid nothing is set: metadata, tag indexes, auth and parent link all stay
        // null.
        if (StringUtils.isNotEmpty(uid)) {
            // One timestamp feeds both the metadata and userCreateTime, so they agree.
            Long now = CatalogUtils.getCurrentTimestampMs();
            this.metadata = new DataItem2(null, DataType2.USER_PROFILE, now);
            this.setUserId(uid);
            this.setUserCreateTime(CatalogUtils.getCurrentTimeStr(now));
            this.userProfileGoogleAuth = new UserAuthProfile();
            if (StringUtils.isNotEmpty(displayName)) {
                this.userProfileGoogleAuth.setDisplayName(displayName);
            }
            if (StringUtils.isNotEmpty(email)) {
                this.userProfileGoogleAuth.setEmail(email);
            }
            this.cartoons = new TagIndex();
            this.interests = new TagIndex();
            this.userParentLink = new ParentLink();
            this.userParentLink.setDeviceRegistration(deviceRegistration);

            this.setLeaderProfileId(leaderProfileId);
            this.setIsBoy(_isBoy);
            this.setInterests(this.interests);
            this.setBirthYear(birthYear);
        }
    }

    // null when no gender is given
    public static Boolean getIsBoyFromGender(String gender) {
        Boolean isBoy = null;
        if (!StringUtils.isEmpty(gender)) {
            // Case-insensitive: "m" and "M" give true, and any other non-empty value, such as "F",
            // gives false.
            isBoy = "M".equalsIgnoreCase(gender);
        }
        return isBoy;
    }

    @Override
    public String getTitle() {
        return metadata.getTitle();
    }

    @Override
    public void setTitle(String title) {
        metadata.setTitle(title);
    }

    @Override
    public String getDataType() {
        return metadata.getDataType();
    }

    @Override
    public void setDataType(String dataType) {
        metadata.setDataType(dataType);
    }

    @Override
    public Long getModifiedTime() {
        return metadata.getModifiedTime();
    }

    @Override
    public void setModifiedTime(Long modifiedTime) {
        metadata.setModifiedTime(modifiedTime);
    }

    public String getLeaderProfileId() {
        return leaderProfileId;
    }

    public void setLeaderProfileId(String leaderProfileId) {
        this.leaderProfileId = leaderProfileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (StringUtils.isNotEmpty(name)) {
            this.name = name;
        }
    }

    public boolean getIsBoy() {
        return isBoy;
    }

    public void setIsBoy(boolean isBoy) {
        this.isBoy = isBoy;
    }

    public Integer getBirthYear() {
        return birthYear;
    }

    /**
     * Years outside 1980 to 2025 are ignored, so 1975 leaves the earlier value, which is 0 on a
     * new object.
     */
    public void setBirthYear(Integer birthYear) {
        if ((birthYear >= 1980) && (birthYear <= 2025)) {
            this.birthYear = birthYear;
        }
    }

    public HashMap<String, Boolean> getCartoons() {
        return cartoons;
    }

    /**
     * Rebuilds the map as a TagIndex through getNewIndexFromHash; setInterests does the same, and
     * the getters expose the index as a HashMap.
     */
    public void setCartoons(HashMap<String, Boolean> cartoons) {
        this.cartoons = TagIndex.getNewIndexFromHash(cartoons);
    }

    public HashMap<String, Boolean> getInterests() {
        return interests;
    }

    public void setInterests(HashMap<String, Boolean> interests) {
        this.interests = TagIndex.getNewIndexFromHash(interests);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if (StringUtils.isNotEmpty(userId)) {
            this.userId = userId;
        }
    }

    public UserAuthProfile getUserProfileGoogleAuth() {
        return userProfileGoogleAuth;
    }

    public void setUserProfileGoogleAuth(UserAuthProfile userProfileGoogleAuth) {
        this.userProfileGoogleAuth = userProfileGoogleAuth;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public ParentLink getUserParentLink() {
        return userParentLink;
    }

    public void setUserParentLink(ParentLink userParentLink) {
        this.userParentLink = userParentLink;
    }

    public Boolean getEditor() {
        return editor;
    }

    public void setEditor(Boolean editor) {
        this.editor = editor;
    }
}
