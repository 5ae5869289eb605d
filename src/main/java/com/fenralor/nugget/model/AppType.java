/*
 * Maps each app variant to its lowercase data-type string and parses such strings back into
 * constants.
 */
package com.fenralor.nugget.model;

public enum AppType {
    SUPER_SCHOOL("super_school"),
    RHYMES_APP("nursery_rhymes"),
    GAMES("games"),
    DEBUG("debug");

    private final String dataType;

    AppType(final String dataType) {
        this.dataType = dataType;
    }

    /**
     * Matches case-insensitively against the stored strings, so "GAMES" or "games" both give
     * GAMES; null or unknown input returns defaultType.
     */
    public static AppType fromString(final String dataTypeStr, final AppType defaultType) {
        AppType appType = defaultType;

        if (dataTypeStr != null) {

            for (final AppType candidate : AppType.values()) {

                if (dataTypeStr.equalsIgnoreCase(candidate.dataType)) {
                    appType = candidate;
                    break;
                }
            }
        }

        return appType;
    }

    /**
     * Returns null when nothing matches.
     */
    public static AppType fromString(final String dataTypeStr) {
        return AppType.fromString(dataTypeStr, null);
    }

    public String getDataTypeStr() {
        return this.dataType;
    }
}
