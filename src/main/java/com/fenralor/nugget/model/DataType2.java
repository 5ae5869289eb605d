/*
 * Lists the content and record kinds, each with the lowercase string used for it outside the enum.
 * fromString maps such strings back without regard to case. getVideoDataType picks one of the
 * three video kinds from a series and a category, and isVideoType tests for those three kinds.
 * Other classes use these helpers to turn stored type strings into enum values.
 */
package com.fenralor.nugget.model;

public enum DataType2
{
    FUN_VIDEOS("fun_videos"),
    LEARN_VIDEOS("learn_videos"),
    SERIES_VIDEOS("series_videos"),
    LOCAL_VIDEOS("local_videos"),
    GAMES("games"),
    USER_PROFILE("user_profile"),
    USER_PARENT_LINK("user_parent_link"),
    USER_HISTORY("user_history"),
    HISTORY_SUMMARY("history_summary"),
    SPECIAL_INFO("special_info"),
    PARENT_ENGAGE("parent_engage"),
    USER_DERIVED_PROFILE("user_derived_profile"),
    LEADER_PROFILE("leader_profile"),
    TAG("tag"),
    TAG_TAG("tag_tag"),
    TAG_CONTENT("tag_content"),
    COUNT("count"),
    SERIES("series"),
    SERIES_FAMOUS("series_famous"),
    /**
     * Uses a hyphen where the other strings use underscores, so "parent_stream" does not match it
     * in fromString.
     */
    PARENT_STREAM("parent-stream"),
    CHANNEL("channel"),
    GIF("gif"),
    NOT_SAFE("not_safe"),
    NEWS("news"),
    BACKGROUND_ASSETS("background_assets"),
    INVENTORY_DATABASE("inventory_database"),
    QUEST("quest"),
    RESURFACE("resurface"),
    PREMIUM_PRODUCTS("premium_products"),
    END("end");

    private final String dataTypeStr;

    DataType2(String dataTypeStr)
    {
        this.dataTypeStr = dataTypeStr;
    }

    /**
     * Scans the values in order and returns the first case-insensitive match; a null or unmatched
     * string gives the default.
     */
    public static DataType2 fromString(String str, DataType2 defaultType)
    {
        DataType2 type = defaultType;
        if(str != null)
        {
            for (DataType2 checkType : DataType2.values())
            {
                if(str.equalsIgnoreCase(checkType.dataTypeStr))
                {
                    type = checkType;
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Returns null for a null or unknown string, so callers must handle null before using the
     * result.
     */
    public static DataType2 fromString(String str)
    {
        return DataType2.fromString(str, null);
    }

    public String getDataTypeStr()
    {
        return dataTypeStr;
    }

    /**
     * A non-empty series always gives SERIES_VIDEOS. Otherwise only the category "Learn", in any
     * case, gives LEARN_VIDEOS, and everything else falls back to FUN_VIDEOS.
     */
    public static DataType2 getVideoDataType(String category, String series)
    {
        DataType2 dType = DataType2.FUN_VIDEOS;
        if(StringUtils.isNotEmpty(series))
        {
            dType = DataType2.SERIES_VIDEOS;
        }
        else if(StringUtils.isNotEmpty(category))
        {
            if("Learn".equalsIgnoreCase(category))
            {
                dType = DataType2.LEARN_VIDEOS;
            }
        }
        return dType;
    }

    /**
     * LOCAL_VIDEOS and null both give false here.
     */
    public static boolean isVideoType(DataType2 dataType)
    {
        boolean bReturn = false;

        if(dataType == DataType2.FUN_VIDEOS ||
            dataType == DataType2.LEARN_VIDEOS ||
            dataType == DataType2.SERIES_VIDEOS)
        {
            bReturn = true;
        }

        return bReturn;
    }

}
