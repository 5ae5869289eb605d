/*
 * Turns an int holding digits YYYYMMDD into a midnight DateTime in the default zone, or returns
 * null for 0. The last two digits give the day, the next two the month, and the rest the year.
 */
package com.fenralor.nugget.helpers;

import org.joda.time.DateTime;

public class DateParser {

    public static DateTime parseDate(int date) {
        DateTime dateTime = null;
        if (date != 0) {
            int day = date % 100;
            date = date / 100;
            int month = date % 100;
            int year = date / 100;
            dateTime = new DateTime(year, month, day, 0, 0);
        }
        return dateTime;
    }
}
