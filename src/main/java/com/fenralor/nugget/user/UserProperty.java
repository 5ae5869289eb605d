/*
 * Builds user property keys by appending a value to each constant's prefix; GENERAL is used
 * without a suffix.
 */
package com.fenralor.nugget.user;

import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.StringUtils;

public enum UserProperty {
    GENERAL("general"),
    YOB("yob_"),
    COUNTRY("country_"),
    INSTALL_DATE("install_date_");

    private final String key;

    UserProperty(final String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public static String getGeneralKey() {
        return GENERAL.getKey();
    }

    /**
     * The timestamp is turned into text and passed through StringUtils.getCleanStr, so the key is
     * "yob_" followed by the cleaned digits.
     */
    public static String getYobKey(final long timeStampMs) {
        return YOB.getKey() + StringUtils.getCleanStr(String.valueOf(timeStampMs));
    }

    public static String getCountryKey(final String key) {
        return COUNTRY.getKey() + StringUtils.getCleanStr(key);
    }

    /**
     * Unlike the others, the suffix is the date CatalogUtils derives from the timestamp, not the
     * raw number.
     */
    public static String getInstallDateKey(final long timeStampMs) {
        return INSTALL_DATE.getKey() + CatalogUtils.getDateFromTimestampMs(timeStampMs);
    }
}
