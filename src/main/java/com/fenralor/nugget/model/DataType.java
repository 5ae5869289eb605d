/*
 * Maps lowercase data-type labels to constants, using the same case-insensitive scan as the other
 * model enums. Static predicates group the constants (the three jigsaw sizes, types that are not
 * downloadable, and coloring books). getRankForModule gives a numeric rank per label by matching
 * the raw string exactly.
 */
package com.fenralor.nugget.model;

public enum DataType {

    ONLINE_VIDEOS("videos"),
    LOCAL_VIDEOS("local_videos"),
    TOKO_RHYMES("toko_rhymes"),
    GAMES("games"),
    IBOOK("ibook"),
    COLORING_BOOK("coloring_book"),
    JIGSAW_3X3("jigsaw_3x3"),
    JIGSAW_4x4("jigsaw_4x4"),
    JIGSAW_6x6("jigsaw_6x6"),
    NEWS("news");

    private final String label;

    DataType(String label) {
        this.label = label;
    }

    /**
     * Ignores case, so "JIGSAW_4X4" and "jigsaw_4x4" both give JIGSAW_4x4 despite the constant's
     * mixed-case name. Null or an unknown label returns defDataType.
     */
    public static DataType fromString(String text, DataType defDataType) {
        if (text != null) {
            for (DataType b : DataType.values()) {
                if (text.equalsIgnoreCase(b.label)) {
                    defDataType = b;
                    break;
                }
            }
        }
        return defDataType;
    }

    public static DataType fromString(String text) {
        return fromString(text, null);
    }

    /**
     * Compares by identity against the three jigsaw sizes; null gives false.
     */
    public static boolean isJigsaw(DataType dataType) {
        return (JIGSAW_4x4 == dataType || JIGSAW_3X3 == dataType || JIGSAW_6x6 == dataType);
    }

    /**
     * True for ONLINE_VIDEOS, COLORING_BOOK and any jigsaw size. Calling equals on the constant
     * means null gives false.
     */
    public static boolean isNonDownloadable(DataType dataType) {
        return ONLINE_VIDEOS.equals(dataType) ||
                COLORING_BOOK.equals(dataType) ||
                isJigsaw(dataType);
    }

    public static boolean isNonDownloadablePremium(DataType dataType) {
        return COLORING_BOOK.equals(dataType) ||
                isJigsaw(dataType);
    }

    public static boolean isNotSupportedInKitkat(DataType dataType) {
        return COLORING_BOOK.equals(dataType);
    }

    /**
     * Parses the string first, so null or an unrecognised label gives false.
     */
    public static boolean hasLargeImages(String dataTypeStr) {
        DataType dataType = fromString(dataTypeStr);
        return (null != dataType) && (isJigsaw(dataType) || COLORING_BOOK.equals(dataType));
    }

    /**
     * Matches the exact lowercase string, unlike fromString: "games" gives 0, but "Games" gives
     * 10. Empty input and any label without a case, such as "videos", "local_videos" or "news",
     * keep 10.
     */
    public static int getRankForModule(String dataTypeStr) {

        int rank = 10;
        if (StringUtils.isEmpty(dataTypeStr)) {
            return rank;
        }

        switch (dataTypeStr) {
            case "games":
                rank = 0;
                break;
            case "ibook":
                rank = 1;
                break;
            case "toko_rhymes":
                rank = 2;
                break;
            case "jigsaw_3x3":
            case "jigsaw_4x4":
            case "jigsaw_6x6":
                rank = 3;
                break;
            case "coloring_book":
                rank = 4;
                break;
        }
        return rank;
    }

    public String getDataTypeStr() {
        return this.label;
    }
}
