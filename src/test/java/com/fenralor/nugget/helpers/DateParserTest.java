/*
 * Checks how DateParser turns a yyyymmdd integer into a date.
 */
package com.fenralor.nugget.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateParserTest {

    @Test
    public void splitsYearMonthDayAndTreatsZeroAsNoDate() {
        // 20171105 splits into the year 2017, the month 11 and the day 05.
        DateTime date = DateParser.parseDate(20171105);
        assertEquals(2017, date.getYear());
        assertEquals(11, date.getMonthOfYear());
        assertEquals(5, date.getDayOfMonth());
        // Zero means no date, so parsing it gives null.
        assertNull(DateParser.parseDate(0));
    }
}
