/*
 * Static helpers for the model: calendar conversions in Constants.TIMEZONE (ages, yyyyMMdd strings
 * and ints, and priorities derived from those ints), joining and splitting comma or separator
 * lists, random selection and shuffling, stream copying, and small null and string checks. Date
 * methods mostly build a fresh Calendar or SimpleDateFormat per call, so calls share no state
 * besides the fixed set of data-type names. The priority methods form a round trip:
 * getPriorityFromDate turns a yyyyMMdd int into its distance below Constants.MAX_FUTURE_DATE,
 * getStreamPriorityOffsetFromDate scales that by 100, and getDateFromPriority undoes either form.
 */
package com.fenralor.nugget.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogUtils {
    /**
     * Exact, case-sensitive names accepted by isValidTsvDataType; the set is filled once at class
     * load and nothing here adds to it.
     */
    private static final HashSet<String> validTsvDataTypes = new HashSet<String>(Arrays.asList(
            "videos", "games", "user_profiles", "user_history", "leader_profiles", "tags", "video_series",
            "video_channels", "subreddits", "subreddits_read_all", "gifs", "news",
            "background_assets", "inventory_database", "quest", "editorial_fun_series_videos",
            "editorial_learn_videos", "non_prod_series_channel"));

    /**
     * Age is the current year in Constants.TIMEZONE minus birthYear, clamped to 0..100; null or 0
     * means unknown and yields 0. A future birth year gives 0, one 120 years back gives 100, and
     * birthdays within the year are ignored.
     */
    public static Integer getAgeFromBirthYear(Integer birthYear) {
        Integer age = 0;
        Integer maxAge = 100;
        if (birthYear != null && birthYear != 0) {
            Calendar calendarInstance = Calendar.getInstance(Constants.TIMEZONE);
            calendarInstance.setTime(new Date());
            age = calendarInstance.get(Calendar.YEAR) - birthYear;
            if (age > maxAge) {
                age = maxAge;
            } else if (age < 0) {
                age = 0;
            }
        }
        return age;
    }

    /**
     * Inverse of getAgeFromBirthYear without its clamping: any age, even a negative one, is
     * subtracted from the current year.
     */
    public static int getBirthYearFromAge(int age) {
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(new Date());
        return calInstance.get(Calendar.YEAR) - age;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * Integer division truncates, so 1999 ms reads as 1 second.
     */
    public static long getCurrentTimestampSeconds() {
        return getCurrentTimestampMs() / 1000;
    }

    /**
     * Only the instant passes from the Calendar to the formatter, and SimpleDateFormat renders it
     * in its own zone, the JVM default, rather than Constants.TIMEZONE; the English locale keeps
     * month and day names fixed.
     */
    public static String getFormattedDateFromMs(long modTime, String dateFormat) {
        Timestamp timestamp = new Timestamp(modTime);
        Date date = new Date(timestamp.getTime());
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(date);
        return new SimpleDateFormat(dateFormat, Locale.ENGLISH).format(calInstance.getTime());
    }

    /**
     * Gives the yyyyMMdd string of the millisecond instant as seen in Constants.TIMEZONE.
     */
    public static String getDateFromTimestampMs(long timestamp) {
        Timestamp time = new Timestamp(timestamp);
        Date date = new Date(time.getTime());
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(date);
        return getCurrentDate(calInstance);
    }

    /**
     * Uses the calendar's own zone; month and day are zero-padded, so month 3 day 7 ends in 0307,
     * while a year under 1000 is padded with spaces instead.
     */
    public static String getCurrentDate(Calendar calInstance) {
        int year = calInstance.get(Calendar.YEAR);
        int month = calInstance.get(Calendar.MONTH) + 1; // Careful, starts with 0 for January
        int day = calInstance.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(String.format(Locale.ENGLISH, "%4d%02d%02d", year, month, day));
    }

    public static String getCurrentDate() {
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(new Date());
        return getCurrentDate(calInstance);
    }

    /**
     * A null date counts as now; Calendar rolls across month and year boundaries, and a negative
     * count moves the date forward.
     */
    public static Date subtractDaysFromDate(Date date, int daysToSubtract) {
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(date != null ? date : new Date());
        calInstance.add(Calendar.DAY_OF_MONTH, -1 * daysToSubtract);
        return calInstance.getTime();
    }

    /**
     * Strict parsing rejects out-of-range fields such as month 13 instead of rolling them over,
     * and any parse failure yields 0. The text is read in the JVM default zone, then the instant
     * is packed as a yyyyMMdd int in Constants.TIMEZONE.
     */
    public static Integer getNumericDateFromString(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setLenient(false);
        Integer returnDate = 0;
        try {
            returnDate = getIndiaTimeAsYYYYMMDDInt(dateFormat.parse(date));
        } catch (ParseException | NumberFormatException e) {
        }
        return returnDate;
    }

    /**
     * Lenient parsing rolls out-of-range fields over, so day 32 becomes a day of the next month;
     * the text is read in the JVM default zone, and failure yields 0, the same value as the epoch
     * itself.
     */
    public static long getTimeStampFromString(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setLenient(true);
        try {
            Date parsedDate = dateFormat.parse(date);
            if (parsedDate != null) {
                return parsedDate.getTime();
            }
        } catch (ParseException | NumberFormatException e) {

        }
        return 0;
    }

    /**
     * Accepts ints from 19700101 to 20300101 inclusive and prints them without padding, so a value
     * ending in 0307 becomes year/3/7; anything outside that range gives the empty string.
     */
    public static String getFormattedDateFromYYYYMMDD(String rawDate) {
        String formattedDate = "";
        int date = StringUtils.getCleanInt(rawDate);
        if (date >= 19700101 && date <= 20300101) {
            int year = date / 10000;
            int monthDate = date % 10000;
            int month = monthDate / 100;
            int day = monthDate % 100;
            formattedDate = year + "/" + month + "/" + day;
        }
        return formattedDate;
    }

    /**
     * Lower value of priority is given to more current date
     * and higher value is given to older date
     */
    public static int getPriorityFromDate(int date) {
        // Dates from MAX_PAST_DATE up to but excluding MAX_FUTURE_DATE map to their distance below
        // MAX_FUTURE_DATE; all others give 0. The distance is yyyyMMdd arithmetic, not days: the
        // 31st of January and the 1st of February of one year differ by 70.
        if (date < Constants.MAX_FUTURE_DATE && date >= Constants.MAX_PAST_DATE) {
            return Constants.MAX_FUTURE_DATE - date;
        }
        return 0;
    }

    public static int getStreamPriorityOffsetFromDate(int date) {
        // Multiplying by 100 leaves two free low decimal digits under each date's priority;
        // getDateFromPriority strips them again.
        int priority = getPriorityFromDate(date);
        return priority * 100;
    }


    public static int getDateFromPriority(int priority) {
        // Undo the x100 offset applied by getStreamPriorityOffsetFromDate
        if (priority / 999999 > 0) {
            priority = priority / 100;
        }
        // Zero or negative priorities map back to 0, matching the 0 that getPriorityFromDate
        // returns for out-of-range dates.
        return (priority > 0) ? Constants.MAX_FUTURE_DATE - priority : 0;
    }

    public static int getPriorityFromDate() {
        // Priority of today's date in Constants.TIMEZONE.
        int curDate = getIndiaTimeAsYYYYMMDDInt();
        return getPriorityFromDate(curDate);
    }

    /**
     * Packs the fields as ((year*100+month)*100)+day, so month 3 day 7 of year Y gives
     * Y*10000+307; a null date gives 0.
     */
    public static int getIndiaTimeAsYYYYMMDDInt(Date date) {
        int formattedDate = 0;
        if (date != null) {
            Calendar calendar = Calendar.getInstance(Constants.TIMEZONE);
            if (calendar != null) {
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1; // Careful Jan is 0
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                formattedDate = ((year * 100 + month) * 100) + day;
            }
        }
        return formattedDate;

    }

    public static int getIndiaTimeAsYYYYMMDDInt() {
        Date date = new Date();
        return getIndiaTimeAsYYYYMMDDInt(date);
    }

    /**
     * Same packing as getIndiaTimeAsYYYYMMDDInt but in the JVM default zone, so near midnight the
     * two can differ by a day.
     */
    public static int getLocalDateYYYYMMDDInt() {
        Date date = new Date();
        return getDateAsYYYYMMDDInt(date);
    }

    private static int getDateAsYYYYMMDDInt(Date date) {
        int formattedDate = 0;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            if (calendar != null) {
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1; // Careful Jan is 0
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                formattedDate = ((year * 100 + month) * 100) + day;
            }
        }
        return formattedDate;
    }

    public static boolean isValidTsvDataType(String dataType) {
        // Plain HashSet lookup; null is simply absent and returns false.
        return validTsvDataTypes.contains(dataType);
    }

    /**
     * Copy newMap into srcMap. Nested maps present in both are merged recursively.
     */
    public static <T> Map<String, T> merge(Map<String, T> srcMap, Map<String, T> newMap) {
        // With no source the new map object itself is returned. Otherwise srcMap is changed in
        // place: keys absent or null there take the new value, non-map values are overwritten, and
        // maps present on both sides merge recursively into the existing nested map, which is why
        // the recursive result is not stored. A null new value leaves an existing nested map
        // untouched, and a non-map new value for such a key fails the cast.
        if (srcMap == null) {
            return newMap;
        }
        if (newMap != null) {
            for (String key : newMap.keySet()) {
                Object existingVal = srcMap.get(key);
                if (existingVal != null) {
                    if (existingVal instanceof Map<?, ?>) {
                        merge((Map) existingVal, (Map) newMap.get(key));
                    } else {
                        srcMap.put(key, newMap.get(key));
                    }
                } else {
                    srcMap.put(key, newMap.get(key));
                }
            }
        }
        return srcMap;
    }

    // Gives hours remaining to 4PM (India Time)
    public static int getHoursRemainingToday() {
        // Hour counts in Constants.TIMEZONE: before 04:00 the answer is 24, from 16:00 on it is 1,
        // and in between it is 16 minus the hour, so 10:xx gives 6 and 15:xx gives 1.
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(new Date());
        int hour = calInstance.get(Calendar.HOUR_OF_DAY);
        int hoursRemaining = (hour < 4) ? 24 : (hour > 15) ? 1 : (16 - hour);
        return hoursRemaining;
    }

    public static List<Boolean> getPosToPick(int maxResultsPerPage, long size, Random rand) {
        // Returns one flag per position, size entries long, with at most maxResultsPerPage set.
        // Without a Random the first positions are chosen: size 5 and limit 3 give true, true,
        // true, false, false. With a Random each draw picks any position and repeated draws hit
        // the same flag, so fewer may end up true. Capping the limit to size first keeps size 0
        // from reaching nextInt(0).
        List<Boolean> posToPickList = new ArrayList<>();
        if (maxResultsPerPage > size) {
            maxResultsPerPage = (int) size;
        }
        // Initialize to false (unselected)
        for (int i = 0; i < size; i++) {
            posToPickList.add(i, false);
        }
        for (int i = 0; i < maxResultsPerPage; i++) {
            int pos = i;
            if (rand != null) {
                pos = rand.nextInt((int) size);
            }
            posToPickList.set(pos, true);
        }
        return posToPickList;
    }

    public static int getDayOfYear(Long modTime) {
        // Day of year is 1-based and taken in Constants.TIMEZONE.
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(new Date(modTime));
        return calInstance.get(Calendar.DAY_OF_YEAR);
    }

    public static String getCurrentTimeStr(Long modTime) {
        // Renders yyyyMMdd-HHmmss.SSS in Constants.TIMEZONE; 9:05:03 with 42 ms gives -090503.042
        // after the date part.
        Calendar calInstance = Calendar.getInstance(Constants.TIMEZONE);
        calInstance.setTime(new Date(modTime));
        int year = calInstance.get(Calendar.YEAR);
        int month = calInstance.get(Calendar.MONTH) + 1; // Careful, starts with 0 for January
        int day = calInstance.get(Calendar.DAY_OF_MONTH);
        int hour = calInstance.get(Calendar.HOUR_OF_DAY); // 24 hr format
        int minute = calInstance.get(Calendar.MINUTE);
        int second = calInstance.get(Calendar.SECOND);
        int millisecond = calInstance.get(Calendar.MILLISECOND);
        return String.format(Locale.ENGLISH, "%4d%02d%02d-%02d%02d%02d.%03d", year, month, day, hour, minute, second, millisecond);
    }

    public static int getDaysBetween(Date oldDate, Date newDate) {
        // Absolute gap in whole 24-hour blocks, truncated, so argument order doesn't matter and 47
        // hours count as 1; null on either side gives 0.
        int daysDiff = 0;
        if (oldDate != null && newDate != null) {
            daysDiff = (int) (Math.abs(newDate.getTime() - oldDate.getTime()) / (1000 * 60 * 60 * 24));
        }
        return daysDiff;
    }

    public static String getImageUrl(ContentItem contentItemRecord) {
        // Prefers the featured image, falls back to the default image, and returns the empty
        // string when both are empty or the item is null.
        if (contentItemRecord != null) {
            String imgUrl = contentItemRecord.getFeaturedImage();
            if (StringUtils.isNotEmpty(imgUrl)) {
                return imgUrl;
            } else {
                imgUrl = contentItemRecord.getDefaultImage();
                if (StringUtils.isNotEmpty(imgUrl)) {
                    return imgUrl;
                }
            }
        }
        return "";
    }

    public static int[] getRandomizedIntArray(int size) {
        // Fills 0..size-1 in order, then shuffles, giving a random permutation of those indices.
        int array[] = new int[size];
        for (int i = 0; i < size; i++)
            array[i] = i;
        shuffleArray(array);
        return array;
    }

    private static void shuffleArray(int arr[]) {
        Random rand = new Random();

        // Fisher-Yates: walking from the end, each slot swaps with a random slot at or before it.
        for (int i = arr.length - 1; i > 0; i--) {
            int pos = rand.nextInt(i + 1);
            int temp = arr[pos];
            arr[pos] = arr[i];
            arr[i] = temp;
        }
    }

    public static boolean isRandomHeads() {
        Random rand = new Random();
        // nextInt(237) gives 0..236, of which 119 values are even, so true comes up in 119 of 237
        // cases.
        int randNum = rand.nextInt(237);
        return ((randNum % 2) == 0);
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; neither stream is flushed or closed,
        // so the caller keeps both.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static boolean isNotNull(Object... params) {
        // A null array gives false, while a call with no arguments gives true since there is
        // nothing to reject.
        if (params != null) {
            for (Object param : params) {
                if (param == null) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static String getYoutubeVideoId(String imageUrl) {
        // The lookbehind needs watch?v=, /videos/ or embed/ right before the id, and the id runs
        // until #, & or ?, so embed/abc123?start=5 yields abc123; only the first match counts and
        // no match gives the empty string.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(imageUrl);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static List<String> getCsvToList(String taglist) {
        List<String> list = new LinkedList<>();
        // Splits on commas without trimming and drops empty pieces, so a,,b, gives [a, b].
        if (StringUtils.isNotEmpty(taglist)) {
            for (String tag : taglist.split(",")) {
                if (StringUtils.isNotEmpty(tag)) {
                    list.add(tag);
                }
            }
        }
        return list;
    }

    public static String getCSVStringFromList(List<String> tags) {
        String csvString = "";
        // Commas inside a tag become spaces so the result splits back into the same number of tags
        // with getCsvToList; tags that clean to the empty string are skipped, and commas go only
        // between kept tags.
        if (tags != null && !tags.isEmpty()) {
            StringBuilder strBuilder = new StringBuilder();
            boolean first = true;
            for (String tag : tags) {
                String cleaned = StringUtils.getCleanStr(tag);
                if (!"".equals(cleaned)) {
                    if (!first) {
                        strBuilder.append(",");
                    }
                    cleaned = cleaned.replaceAll(",", " ");
                    strBuilder.append(cleaned);
                    first = false;
                }
            }
            csvString = strBuilder.toString();
        }
        return csvString;
    }

    public static String getCharSeperatedStringFromList(List<String> tags, String separator) {
        String csvString = "";
        // Like getCSVStringFromList with any separator; replace treats it literally rather than as
        // a regex, so [a b, c|d] with | gives a b|c d.
        if (tags != null && !tags.isEmpty()) {
            StringBuilder strBuilder = new StringBuilder();
            boolean first = true;
            for (String tag : tags) {
                String cleaned = StringUtils.getCleanStr(tag);
                if (!"".equals(cleaned)) {
                    if (!first) {
                        strBuilder.append(separator);
                    }
                    cleaned = cleaned.replace(separator, " ");
                    strBuilder.append(cleaned);
                    first = false;
                }
            }
            csvString = strBuilder.toString();
        }
        return csvString;
    }

    public static String getStackTrace(final Throwable throwable) {
        // Captures the full printStackTrace text, causes included, into a string; null gives the
        // empty string.
        if (throwable == null) return "";
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        return sw.getBuffer().toString();
    }

    public static String getMbStr(long size) {
        // Rounds to whole mebibytes: under half a mebibyte gives null, 5.5 MiB rounds to 6 and
        // prints with a leading space as " 6MB", and 150 MiB prints as 150MB.
        long mBytes = Math.round(size / (1024.0f * 1024.0f));
        if (mBytes < 1) return null;
        return (mBytes < 100 ? " " : "") + mBytes + "MB";
    }

    static String sumCsvValues(String optCountStrCsv, String newCountStrCsv) {
        // Adds two rows field by field: 1,2,3 plus 4,,5 gives 5,,8, with a comma after every
        // field, and an empty new field leaves its slot empty regardless of the old value. split
        // drops trailing empty fields before the length check, so 1,, counts as one field;
        // differing counts throw IllegalStateException.
        String newCountsStrArr[] = newCountStrCsv.split(",");
        String optCountsStrArr[] = optCountStrCsv.split(",");
        if (optCountsStrArr.length != newCountsStrArr.length) {
            throw new IllegalStateException("CSV lengths don't match [" + optCountStrCsv + "] & [" + newCountStrCsv + "]");
        }

        StringBuilder countStr = new StringBuilder();
        for (int i = 0; i < optCountsStrArr.length; i++) {
            String newCntStr = newCountsStrArr[i];
            String oldCntStr = optCountsStrArr[i];
            if (StringUtils.isEmpty(newCntStr)) {
                countStr.append(",");
            } else {
                int newCount = StringUtils.getCleanInt(newCntStr) + StringUtils.getCleanInt(oldCntStr);
                countStr.append(newCount).append(",");
            }
        }
        return countStr.toString();
    }

    public static String getWeeklyPurchaseStrCsv(String optCountStrCsv, String newCountStrCsv, boolean isTestMode) {
        // Delegates to sumCsvValues; in test mode it also prints both inputs and the result to
        // standard output.
        String summedCsv = sumCsvValues(optCountStrCsv, newCountStrCsv);
        if (isTestMode) {
            System.out.println("Cur Csv: " + optCountStrCsv);
            System.out.println("New Csv:" + newCountStrCsv);
            System.out.println("Final Csv:" + summedCsv);
        }
        return summedCsv;
    }

}
