package com.fenralor.nugget.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static string helpers: empty checks, cleaning of raw text into strings and numbers, and keys
 * that are safe as Firebase database path segments. No method returns null for a String result.
 */
public class StringUtils {
    /**
     * Characters Firebase does not allow in a key.
     */
    private static final String FBASE_FORBIDDEN = "[.#$\\[\\]/]";

    /**
     * Null and "" are empty; whitespace is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null gives ""; anything else is its text, trimmed (a database value may be any object).
     */
    public static String getCleanStr(Object str) {
        return (str == null) ? "" : str.toString().trim();
    }

    /**
     * The cleaned text as a signed int; null, empty or unparseable text gives 0.
     */
    public static int getCleanInt(String str) {
        return getCleanInt(str, 0);
    }

    /**
     * The cleaned text as a signed int; null, empty or unparseable text gives defaultValue.
     */
    public static int getCleanInt(String str, int defaultValue) {
        try {
            return Integer.parseInt(getCleanStr(str));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The cleaned text as a float; null, empty or unparseable text gives 0.
     */
    public static float getCleanFloat(String str) {
        try {
            return Float.parseFloat(getCleanStr(str));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * A key Firebase accepts: the cleaned text with each of . # $ [ ] / turned into "_". Null gives
     * "".
     */
    public static String getCleanFbaseKey(String str) {
        return getCleanStr(str).replaceAll(FBASE_FORBIDDEN, "_");
    }

    /**
     * A key built from a whole url, scheme and "www." left out: "https://www.a.example/x/y.png"
     * gives "a_example_x_y_png". Null gives "".
     */
    public static String getFbaseKeyFromUrl(String url) {
        String key = getCleanStr(url).replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "")
                .replaceFirst("^www\\.", "");
        return getCleanFbaseKey(key);
    }

    /**
     * The tag-index key of a tag: trimmed, lower case, then made a Firebase key.
     */
    public static String getTagKey(String tag) {
        return getCleanFbaseKey(getCleanStr(tag).toLowerCase());
    }

    /**
     * The embed code trimmed; null gives "".
     */
    public static String getCleanEmbedCode(String embedCode) {
        return getCleanStr(embedCode);
    }

    /**
     * At most maxLen characters of str; null gives "".
     */
    public static String clipString(String str, int maxLen) {
        String clean = (str == null) ? "" : str;
        return (clean.length() > maxLen) ? clean.substring(0, maxLen) : clean;
    }

    /**
     * The user's free text trimmed, inner runs of whitespace kept as one space; null gives "".
     */
    public static String getUserFeedbackText(String text) {
        return getCleanStr(text).replaceAll("\\s+", " ");
    }

    /**
     * Multiplies the amount inside a store-formatted price and keeps its prefix, suffix, digit
     * grouping and decimals: "$3.00" by 12 gives "$36.00". A price without digits is returned as
     * given.
     */
    public static String getMultipliedValueForPriceDiscounts(String formattedPrice, int multiplier) {
        String price = getCleanStr(formattedPrice);
        int start = -1;
        int end = -1;
        for (int i = 0; i < price.length(); i++) {
            if (Character.isDigit(price.charAt(i))) {
                if (start < 0) start = i;
                end = i + 1;
            }
        }
        if (start < 0) {
            return price;
        }
        String amount = price.substring(start, end);
        boolean grouped = amount.indexOf(',') >= 0;
        int dot = amount.lastIndexOf('.');
        int decimals = (dot < 0) ? 0 : amount.length() - dot - 1;
        BigDecimal value = new BigDecimal(amount.replace(",", ""))
                .multiply(BigDecimal.valueOf(multiplier))
                .setScale(decimals, RoundingMode.HALF_UP);
        String result = value.toPlainString();
        if (grouped) {
            int point = result.indexOf('.');
            String whole = (point < 0) ? result : result.substring(0, point);
            String fraction = (point < 0) ? "" : result.substring(point);
            StringBuilder sb = new StringBuilder(whole);
            for (int i = whole.length() - 3; i > 0; i -= 3) {
                sb.insert(i, ',');
            }
            result = sb.append(fraction).toString();
        }
        return price.substring(0, start) + result + price.substring(end);
    }
}
