/*
 * Turns a JSON object whose values are item objects into a list of ContentItem2, ignoring the keys
 * themselves. Required fields are read with throwing getters, and optional ones go through the opt
 * helpers, which fall back to a default on any exception.
 */
package com.fenralor.nugget.util;

import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentParser {
    public static List<ContentItem2> parseContentList(final String dataStr) {
        final List<ContentItem2> contentList = new LinkedList<>();

        // A single try wraps the whole loop: malformed input yields an empty list, and a
        // JSONException from a missing required field on any item stops parsing there, returning
        // only the items already added.
        try {
            final JSONObject dataJson = new JSONObject(dataStr);
            final Iterator<?> keys = dataJson.keys();

            while (keys.hasNext()) {
                // A value that is not a JSON object raises ClassCastException, which the catch
                // below does not handle.
                final JSONObject itemJson = (JSONObject) dataJson.get((String) keys.next());

                final String moduleName = optString(itemJson, "moduleName", "");
                final boolean isPremium = optBoolean(itemJson, "isPremium", false);
                final int difficultyScore = optInt(itemJson, "difficultyScore", 0);
                final String description = optString(itemJson, "description", "");
                final long downloadSize = optLong(itemJson, "downloadSize", 0);

                final ContentItem2 contentItem = new ContentItem2(
                        itemJson.getString("title"),
                        itemJson.getString("dataId"),
                        itemJson.getString("imagePath"),
                        itemJson.getString("dataType"),
                        itemJson.getInt("sequenceNumber"),
                        itemJson.getString("category"),
                        itemJson.getString("url"),
                        itemJson.getBoolean("isPortrait"),
                        "",
                        moduleName,
                        isPremium,
                        difficultyScore,
                        description,
                        downloadSize);

                // Items whose dataId fails StringUtils.isNotEmpty are dropped without stopping the
                // loop.
                if (!StringUtils.isNotEmpty(contentItem.getDataId())) {
                    continue;
                }

                contentList.add(contentItem);
            }
        }
        catch (JSONException ignored) {

        }

        return contentList;
    }

    /**
     * Catches any Exception, so both a missing key and a wrong type return defaultValue; a
     * downloadSize of "big" gives 0.
     */
    private static long optLong(final JSONObject itemJson, final String key, final long defaultValue) {
        long value = defaultValue;

        try {
            value = itemJson.getLong(key);
        }
        catch (Exception ignored) {

        }

        return value;
    }

    private static int optInt(final JSONObject itemJson, final String key, final int defaultValue) {
        int value = defaultValue;

        try {
            value = itemJson.getInt(key);
        }
        catch (Exception ignored) {

        }

        return value;
    }

    private static boolean optBoolean(final JSONObject itemJson, final String key, final boolean defaultValue) {
        boolean value = defaultValue;

        try {
            value = itemJson.getBoolean(key);
        }
        catch (Exception ignored) {

        }

        return value;
    }

    /**
     * Public, unlike the other helpers, but follows the same fallback rule.
     */
    public static String optString(final JSONObject itemJson, final String key, final String defaultValue) {
        String value = defaultValue;

        try {
            value = itemJson.getString(key);
        }
        catch (Exception ignored) {

        }

        return value;
    }
}
