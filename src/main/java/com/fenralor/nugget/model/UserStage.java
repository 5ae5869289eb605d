/*
 * Lifecycle stages of a user, each with a short code string used for lookup.
 */
package com.fenralor.nugget.model;

/**
 * lifecycle stage of a user
 */
public enum UserStage {
    TRIAL("trial"), TRIAL_EXPIRED("trial-exp"), REFERRAL("ref"), REFERRAL_EXPIRED("ref-exp"),
    SUBSCRIBED("sub"), SUBSCRIPTION_EXPIRED("sub-exp"), BUY_ONCE("buy"), DEFAULT("default");

    private final String userStageStr;

    UserStage(String stageStr) {
        this.userStageStr = stageStr;
    }

    public String getUserStageStr() {
        return userStageStr;
    }

    /**
     * Matches the code, not the constant name, ignoring case: "SUB-EXP" gives
     * SUBSCRIPTION_EXPIRED, while "SUBSCRIBED" or null gives defaultVal. The one-argument form
     * returns null in that case.
     */
    public static UserStage fromString(String typeName, UserStage defaultVal) {
        if (typeName != null) {
            for (UserStage t : UserStage.values()) {
                if (typeName.equalsIgnoreCase(t.userStageStr)) {
                    return t;
                }
            }
        }
        return defaultVal;
    }

    public static UserStage fromString(String typeName) {
        return fromString(typeName, null);
    }
}
