/*
 * Link from a user to a parent: the parent email, the parent uid and a device registration string.
 */
package com.fenralor.nugget.model;

public class ParentLink {
    private String parentEmailId;
    private String parentUid;
    private String deviceRegistration;

    public String getParentEmailId() {
        return parentEmailId;
    }

    /**
     * The value is cleaned with getCleanStr first; an empty cleaned result is dropped and the
     * earlier value stays. setParentUid does the same, while setDeviceRegistration stores its
     * argument unchanged.
     */
    public void setParentEmailId(String parentEmailId) {
        parentEmailId = StringUtils.getCleanStr(parentEmailId);
        if (StringUtils.isNotEmpty(parentEmailId)) {
            this.parentEmailId = parentEmailId;
        }
    }

    public String getParentUid() {
        return parentUid;
    }

    public void setParentUid(String parentUid) {
        parentUid = StringUtils.getCleanStr(parentUid);
        if (StringUtils.isNotEmpty(parentUid)) {
            this.parentUid = parentUid;
        }
    }

    public String getDeviceRegistration() {
        return deviceRegistration;
    }

    public void setDeviceRegistration(String deviceRegistration) {
        this.deviceRegistration = deviceRegistration;
    }
}
