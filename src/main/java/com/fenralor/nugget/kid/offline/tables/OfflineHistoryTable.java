/*
 * Defines offline_history with a text id primary key and a timestamp, indexed by timestamp. Its
 * upgrade reruns createTable for databases older than version 13, and IF NOT EXISTS makes that a
 * no-op where the table already exists.
 */
package com.fenralor.nugget.kid.offline.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class OfflineHistoryTable extends BaseTable {

  private static final String TAG = OfflineHistoryTable.class.getSimpleName();
  public static final String TABLE_NAME = "offline_history";
  public static final String ID = "id";

  public static final String TIMESTAMP = "timestamp";

  @Override
  public void createTable(SQLiteDatabase db) {
    Log.i(TAG, "Create table " + TABLE_NAME);
    // SQLite accepts 'long' as a declared type and gives the column numeric affinity.
    db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(" +
        "%s %s PRIMARY KEY, " +
        "%s %s" +
        ");",
        TABLE_NAME,
        ID, "text",
        TIMESTAMP, "long"
    ));

    db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);",
        TABLE_NAME, TIMESTAMP));
  }

  @Override
  public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.i(TAG, "Upgrade table " + TABLE_NAME);
    if (oldVersion < 13) {
      createTable(db);
    }
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }
}
