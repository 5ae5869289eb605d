/*
 * Content provider that exposes seven tables of the app's SQLite database, held by
 * SchoolDatabaseHelper, under one authority. Each URI path is registered with a numeric code;
 * accessorFor turns that code into the table of the same name, and query, insert, delete and
 * update pass the call plus a readable or writable database to it. Unmatched URIs give null from
 * query, insert and getType and 0 from delete and update.
 */
package com.fenralor.nugget.kid.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fenralor.nugget.kid.offline.SchoolDatabaseHelper;
import com.fenralor.nugget.kid.offline.tables.Table;

public class NuggetContentProvider extends ContentProvider {

    /**
     * Created in onCreate, which the platform calls before any query, insert, delete or update
     * reaches this provider.
     */
    private SchoolDatabaseHelper databaseHelper;

    /**
     * Package-private so the loader and store classes here can address tables; each path segment
     * matches one addURI registration and one table name in accessorFor.
     */
    static final Uri offlineTableUri =
            Uri.parse("content://com.fenralor.nugget.content.provider/offline_table");
    static final Uri offlineHistoryUri =
            Uri.parse("content://com.fenralor.nugget.content.provider/offline_history");
    static final Uri premiumSkuTableUri =
            Uri.parse("content://com.fenralor.nugget.content.provider/premium_sku_table");
    static final Uri seriesHistoryUri =
            Uri.parse("content://com.fenralor.nugget.content.provider/series_history");
    static final Uri inventoryItemsUri =
            Uri.parse("content://com.fenralor.nugget.content.provider/inventory_items");
    static final Uri backgroundAssetsUri =
            Uri.parse("content://com.fenralor.nugget.content.provider/background_assets");
    static final Uri favoriteItemsUri =
            Uri.parse("content://com.fenralor.nugget.content.provider/favorite_items");

    /**
     * With NO_MATCH, match returns -1 for unregistered URIs, which hits no case in getType or
     * accessorFor.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes 1 to 7 must agree with the case labels in getType and accessorFor; changing one
        // without the others routes a URI to the wrong table or to none.
        uriMatcher.addURI("com.fenralor.nugget.content.provider", "offline_table", 1);
        uriMatcher.addURI("com.fenralor.nugget.content.provider", "offline_history", 2);
        uriMatcher.addURI("com.fenralor.nugget.content.provider", "premium_sku_table", 3);
        uriMatcher.addURI("com.fenralor.nugget.content.provider", "series_history", 4);
        uriMatcher.addURI("com.fenralor.nugget.content.provider", "inventory_items", 5);
        uriMatcher.addURI("com.fenralor.nugget.content.provider", "background_assets", 6);
        uriMatcher.addURI("com.fenralor.nugget.content.provider", "favorite_items", 7);
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new SchoolDatabaseHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Table accessor = accessorFor(uri);
        // The returned cursor belongs to the caller, who must close it, as the loaders in this
        // package do in finally blocks.
        return accessor != null ?
                accessor.query(databaseHelper.getReadableDatabase(), projection, selection, selectionArgs, sortOrder) : null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String type = null;
        // Every matched code gives a vnd.android.cursor.dir type, marking a set of rows; no
        // single-item URIs are registered. The subtypes for codes 1 to 4 differ from their path
        // names.
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/card_table";
                break;
            case 2:
                type = "vnd.android.cursor.dir/history";
                break;
            case 3:
                type = "vnd.android.cursor.dir/premium_sku";
                break;
            case 4:
                type = "vnd.android.cursor.dir/series";
                break;
            case 5:
                type = "vnd.android.cursor.dir/inventory_items";
                break;
            case 6:
                type = "vnd.android.cursor.dir/background_assets";
                break;
            case 7:
                type = "vnd.android.cursor.dir/favorite_items";
                break;
        }
        return type;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        Table accessor = accessorFor(uri);
        // Returns whatever Uri the table's insert returns for the new row.
        return accessor != null ? accessor.insert(databaseHelper.getWritableDatabase(), values) : null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        Table accessor = accessorFor(uri);
        // Reports 0 rows deleted when the URI matches no table.
        return accessor != null ? accessor.delete(databaseHelper.getWritableDatabase(), selection, selectionArgs) : 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Table accessor = accessorFor(uri);
        // Reports 0 rows updated when the URI matches no table.
        return accessor != null ? accessor.update(databaseHelper.getWritableDatabase(), values, selection, selectionArgs) : 0;
    }


    /**
     * Maps the matched code to the helper's table by a name string equal to the URI path segment.
     */
    private Table accessorFor(Uri uri) {
        Table accessor = null;

        switch (uriMatcher.match(uri)) {
            case 1:
                accessor = databaseHelper.getTable("offline_table");
                break;
            case 2:
                accessor = databaseHelper.getTable("offline_history");
                break;
            case 3:
                accessor = databaseHelper.getTable("premium_sku_table");
                break;
            case 4:
                accessor = databaseHelper.getTable("series_history");
                break;
            case 5:
                accessor = databaseHelper.getTable("inventory_items");
                break;
            case 6:
                accessor = databaseHelper.getTable("background_assets");
                break;
            case 7:
                accessor = databaseHelper.getTable("favorite_items");
                break;
        }
        return accessor;
    }

}
