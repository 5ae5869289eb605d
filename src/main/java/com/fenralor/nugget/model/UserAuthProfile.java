/*
 * Display name and email pair, stored exactly as given; UserProfile2 fills it only with non-empty
 * values.
 */
package com.fenralor.nugget.model;

public class UserAuthProfile {
    private String displayName;
    private String email;

    public UserAuthProfile() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
