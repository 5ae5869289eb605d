/*
 * Creates premium_sku_table with sku_id as a text primary key and a text data_id_csv column.
 * Databases older than version 14 get it through upgradeTable, which simply reruns the IF NOT
 * EXISTS create. Rows go through the inherited Table methods, where insert replaces any row with
 * the same sku_id.
 */
package com.fenralor.nugget.kid.offline.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Keeps an in-database mapping of the premium sku ids to their data ids.
 */
public class PremiumSkuTable extends Table {
    private static final String TAG = PremiumSkuTable.class.getSimpleName();
    public static final String TABLE_NAME = "premium_sku_table";
    public static final String SKU_ID = "sku_id";
    public static final String DATA_ID_CSV = "data_id_csv";

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.i(TAG, "Create table " + TABLE_NAME);
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(" +
                        "%s %s PRIMARY KEY, " +
                        "%s %s" +
                        ");",
                TABLE_NAME,
                SKU_ID, "text",
                DATA_ID_CSV, "text"
        ));
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrade table " + TABLE_NAME);
        if (oldVersion < 14) {
            createTable(db);
        }
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
