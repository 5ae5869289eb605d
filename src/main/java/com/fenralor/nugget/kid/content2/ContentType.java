/*
 * Numbers the kinds of content and maps data categories onto them; each lookup that finds nothing
 * returns UNKNOWN.
 */
package com.fenralor.nugget.kid.content2;

import com.fenralor.nugget.model.DataType2;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
    UNKNOWN(0),
    EMPTY(1),
    VIDEO(2),
    GAME(3),
    GIF(4),
    NEWS(5),
    SERIES(6),
    LOCAL_VIDEO(7);

    private static final Map<DataType2, ContentType> TYPE_MAP = new HashMap<DataType2, ContentType>() {{
        put(DataType2.FUN_VIDEOS, VIDEO);
        put(DataType2.LEARN_VIDEOS, VIDEO);
        put(DataType2.LOCAL_VIDEOS, LOCAL_VIDEO);
        put(DataType2.GAMES, GAME);
        put(DataType2.GIF, GIF);
        put(DataType2.NEWS, NEWS);
        put(DataType2.SERIES, SERIES);
        // Listed explicitly, so isMapped reports true for these two, even though fromCategory
        // gives UNKNOWN for them just as for unmapped ones.
        put(DataType2.RESURFACE, UNKNOWN);
        put(DataType2.END, UNKNOWN);
    }};

    private final int code;

    ContentType(int code) {
        this.code = code;
    }

    public static ContentType fromCode(int code) {
        // Linear scan over the constants: code 9 matches none and yields UNKNOWN. EMPTY is
        // reachable only through its code 1.
        for (ContentType type : ContentType.values()) {
            if (type.code == code) {
                return type;
            }
        }

        return UNKNOWN;
    }

    public static ContentType fromCategory(DataType2 category) {
        ContentType type = TYPE_MAP.get(category);
        return type != null ? type : UNKNOWN;
    }

    public static boolean isMapped(DataType2 category) {
        return TYPE_MAP.containsKey(category);
    }

    public int getCode() {
        return code;
    }
}
