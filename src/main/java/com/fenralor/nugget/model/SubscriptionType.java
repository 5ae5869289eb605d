/*
 * Enumerates subscription types, each tied to a lower-case string, and parses strings back into
 * them.
 */
package com.fenralor.nugget.model;

public enum SubscriptionType {
    DEFAULT("default"),
    DISCOUNTED_BUY_ONCE("discounted_buy_once"),
    LEARN_ENGLISH("learn_english");

    private  final String subscriptionTypeStr;
    private SubscriptionType(String subscriptionTypeStr) {
        this.subscriptionTypeStr = subscriptionTypeStr;
    }

    /**
     * Compares case-insensitively against each value's string and returns defaultValue for null or
     * unmatched input.
     */
    private static SubscriptionType findMatch(String candidate,
                                              SubscriptionType defaultValue) {
        if (candidate != null) {
            for (SubscriptionType stype : values()) {
                if (candidate.equalsIgnoreCase(stype.subscriptionTypeStr)) {
                    return stype;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Never returns null: "Learn_English" gives LEARN_ENGLISH, while null or an unknown string
     * gives DEFAULT.
     */
    public static SubscriptionType fromString(String subscriptionTypeStr) {
        return findMatch(subscriptionTypeStr, defaultType());
    }

    public static SubscriptionType defaultType() {
        return DEFAULT;
    }

    public String getSubscriptionTypeStr() { return subscriptionTypeStr; }
}
