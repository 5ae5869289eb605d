/*
 * Gives the slash-wrapped folder name holding offline content for a data type, or null for any
 * type without one.
 */
package com.fenralor.nugget.kid.content2;

import android.support.annotation.Nullable;

import com.fenralor.nugget.model.DataType;

public class OfflineFolders {

    @Nullable
    public static String offlineFolder(DataType dataType) {
        String offlineFolder = null;
        // dataType must be non-null, since equals is called on it.
        if (dataType.equals(DataType.GAMES)) {
            offlineFolder = "/offline_games/";
        } else if (dataType.equals(DataType.LOCAL_VIDEOS)) {
            offlineFolder = "/offline_rhymes/";
        } else if (dataType.equals(DataType.TOKO_RHYMES)) {
            offlineFolder = "/" + DataType.TOKO_RHYMES.getDataTypeStr() + "/";
        } else if (dataType.equals(DataType.IBOOK)) {
            offlineFolder = "/offline_ibook/";
        } else if (dataType.equals(DataType.COLORING_BOOK) || DataType.isJigsaw(dataType)) {
            offlineFolder = "/SchoolData/";
        }
        return offlineFolder;
    }
}
