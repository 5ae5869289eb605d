package com.fenralor.nugget.model;

import java.util.TimeZone;

/**
 * Calendar constants of the catalogue: the zone its dates are read in, and the YYYYMMDD bounds
 * of the date priorities in CatalogUtils.
 */
public class Constants {
    /**
     * India time, the zone the catalogue's dates are kept in.
     */
    public static final TimeZone TIMEZONE = TimeZone.getTimeZone("Asia/Kolkata");

    /**
     * Dates from MAX_PAST_DATE up to, not including, MAX_FUTURE_DATE get a priority; their
     * difference stays below 999999, as CatalogUtils.getDateFromPriority needs.
     */
    public static final int MAX_FUTURE_DATE = 20300101;
    public static final int MAX_PAST_DATE = 19700101;
}
