/*
 * Opens the school.db SQLite database and hands schema work to a fixed set of Table objects. On
 * first creation each table creates itself; on a version change each gets the old and new versions
 * and applies its own steps. Callers fetch a Table by name to run queries.
 */
package com.fenralor.nugget.kid.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenralor.nugget.kid.offline.tables.OfflineContentTable;
import com.fenralor.nugget.kid.offline.tables.OfflineHistoryTable;
import com.fenralor.nugget.kid.offline.tables.PremiumSkuTable;
import com.fenralor.nugget.kid.offline.tables.Table;

import java.util.HashMap;
import java.util.Map;

public class SchoolDatabaseHelper extends SQLiteOpenHelper {
  private static final String TAG = SchoolDatabaseHelper.class.getSimpleName();
  /**
   * Keyed by each table's TABLE_NAME. HashMap iteration gives creation and upgrade no fixed order.
   */
  private static final Map<String, Table> tables = new HashMap<String, Table>() {{
    put(OfflineContentTable.TABLE_NAME, new OfflineContentTable());
    put(OfflineHistoryTable.TABLE_NAME, new OfflineHistoryTable());
    put(PremiumSkuTable.TABLE_NAME, new PremiumSkuTable());
  }};
  /**
   * Raising this number runs onUpgrade on existing databases; the tables' upgrade thresholds reach
   * up to 15.
   */
  private static final int DATABASE_VERSION = 15;


  public SchoolDatabaseHelper(Context context) {
    super(context, "school.db", null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    for (Table table : tables.values()) {
      String name = table.getTableName();
      Log.i(TAG, "Creating table " + name);
      table.createTable(db);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    for (Table table : tables.values()) {
      Log.i(TAG, "Upgrading table " + table);
      table.upgradeTable(db, oldVersion, newVersion);
    }
  }

  /**
   * Looks a table up by its name and returns null for an unknown one.
   */
  public Table getTable(String activityType){
    return tables.get(activityType);
  }


  // Returns true when the table has no column with the given name.
  public static boolean columnExists(SQLiteDatabase db, String table, String columnName) {
    Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        if (columnName.equalsIgnoreCase(name)) {
          cursor.close();
          return false;
        }
      }
      cursor.close();
    }
    return true;
  }
}
