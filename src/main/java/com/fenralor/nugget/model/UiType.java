/*
 * Enumerates the UI layouts, each tied to a lower-case string, and parses strings back into them.
 */
package com.fenralor.nugget.model;

public enum UiType {
    SIMPLE_UI_V1("simple_ui_v1"),
    DETAILED_UI_DARK("detailed_ui_dark"),
    DETAILED_UI_LIGHT("detailed_ui_light"),
    DETAILED_UI_WITH_SLIDES("detailed_ui_with_slides"),
    LEARN_ENGLISH_UI("learn_english_ui");

    private final String uiTypeStr;

    private UiType(String uiTypeStr) {
        this.uiTypeStr = uiTypeStr;
    }

    /**
     * Matches case-insensitively; null or unknown input yields defaultValue.
     */
    private static UiType findMatch(String candidate, UiType defaultValue) {
        if (candidate != null) {
            for (UiType dtype : values()) {
                if (candidate.equalsIgnoreCase(dtype.uiTypeStr)) {
                    return dtype;
                }
            }
        }
        return defaultValue;
    }

    /**
     * Never returns null: unknown or null input gives DETAILED_UI_LIGHT.
     */
    public static UiType fromString(String uiTypeStr) {
        return findMatch(uiTypeStr, defaultType());
    }

    public static UiType defaultType() {
        return DETAILED_UI_LIGHT;
    }

    /**
     * Returns the lower-case string form, such as "simple_ui_v1" for SIMPLE_UI_V1.
     */
    public String getUITypeStr() {
        return this.uiTypeStr;
    }
}
