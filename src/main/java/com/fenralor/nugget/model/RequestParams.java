/*
 * A string-to-string map of request parameters whose getters clean or convert a value on read,
 * leaving the stored text unchanged.
 */
package com.fenralor.nugget.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

// parsed request parameters
public class RequestParams extends HashMap<String, String> {

    public RequestParams() {
    }

    public Integer getInt(Object key) {
        return StringUtils.getCleanInt(super.get(key));
    }

    public Integer getInt(Object key, int defaultValue) {
        return StringUtils.getCleanInt(super.get(key), defaultValue);
    }

    /**
     * A missing key reads as the empty string before cleaning.
     */
    public String getStr(Object key) {
        String val = "";
        if (super.containsKey(key)) {
            val = super.get(key);
        }
        return StringUtils.getCleanStr(val);
    }

    public String getEmbedCode(Object key) {
        return StringUtils.getCleanEmbedCode(super.get(key));
    }

    /**
     * Returns null, not an empty list, when the cleaned value is empty. Otherwise it splits on
     * commas, so "a,,b" gives three items with an empty middle one, and a trailing comma adds
     * nothing.
     */
    public ArrayList<String> getCsvAsArrayList(Object key) {
        String val = this.getStr(key);

        ArrayList<String> arrayList = null;
        if (StringUtils.isNotEmpty(val)) {
            arrayList = new ArrayList<>();
            Collections.addAll(arrayList, val.split(","));
        }
        return arrayList;
    }

    /**
     * Clamps to the range 0 through FirebaseUrls.maxAge(): -3 becomes 0, and anything above the
     * max becomes the max.
     */
    public Integer getCleanAge(Object key) {
        Integer noAge = this.getInt(key);
        Integer maxAge = FirebaseUrls.maxAge();
        if (noAge > maxAge) {
            noAge = maxAge;
        }
        if (noAge < 0) {
            return 0;
        }
        return noAge;
    }
}
