/*
 * Defines offline_table, one row per item keyed by text data_id, and migrates older databases.
 * createTable builds the full current schema and its five indexes at once, so a fresh database
 * never runs upgradeTable. upgradeTable adds the later columns cumulatively, by old version.
 * Column names come from BaseTable, plus this class's sequence_num.
 */
package com.fenralor.nugget.kid.offline.tables;

import static com.fenralor.nugget.kid.offline.tables.BaseTable.CATEGORY;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.DATA_ID;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.DATA_TYPE;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.DESCRIPTION;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.DIFFICULTY;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.IMAGE_PATH;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.IS_PORTRAIT;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.IS_PREMIUM;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.MODULE;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.SIZE;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.TITLE;
import static com.fenralor.nugget.kid.offline.tables.BaseTable.URL;

import android.database.sqlite.SQLiteDatabase;

import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.offline.SchoolDatabaseHelper;

public class OfflineContentTable extends Table {

  private static final String TAG = OfflineContentTable.class.getSimpleName();
  public static final String TABLE_NAME = "offline_table";
  public static final String SEQUENCE_NUMBER = "sequence_num";

  @Override
  public void createTable(SQLiteDatabase db) {
    ContentHelper.logInfo(TAG, "Create table " + TABLE_NAME);
    // The defaults on module, is_premium, difficulty, description and size match those in the
    // upgrade ALTERs, so new and migrated databases fill missing values the same way.
    db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s(" +
            "%s %s PRIMARY KEY, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s, " +
            "%s %s" +
            ");",
        TABLE_NAME,
        DATA_ID, "text",
        TITLE, "text",
        IMAGE_PATH, "text",
        DATA_TYPE, "text",
        SEQUENCE_NUMBER, "int",
        CATEGORY, "text",
        URL, "text",
        IS_PORTRAIT, "int",
        MODULE, "text default ''",
        IS_PREMIUM, "int default 0",
        DIFFICULTY, "int default 0",
        DESCRIPTION, "text default ''",
        SIZE, "int default 0"

    ));

    // %1$s and %2$s reuse the table and column names, giving for example
    // offline_table_sequence_num_idx ON offline_table(sequence_num). IF NOT EXISTS lets
    // upgradeTable repeat the difficulty and module indexes without error.
    db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);", TABLE_NAME, SEQUENCE_NUMBER));
    db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);", TABLE_NAME, DIFFICULTY));
    db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);", TABLE_NAME, DATA_TYPE));

    db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);", TABLE_NAME, CATEGORY));
    db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);", TABLE_NAME, MODULE));
  }

  @Override
  public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    ContentHelper.logInfo(TAG, "Upgrading offline table");
    // The blocks are separate ifs, not else-if. From version 9 all four run in order; from 12, 13
    // or 14 only the size step runs.
    if (oldVersion < 10) {
      // columnExists returns true when the column is missing, so is_portrait is added only if it
      // is absent.
      if (SchoolDatabaseHelper.columnExists(db, TABLE_NAME, IS_PORTRAIT)) {
        ContentHelper.logInfo(TAG, "Upgrade table add column: " + IS_PORTRAIT);
        db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s int", TABLE_NAME, IS_PORTRAIT));
      }
    }
    if (oldVersion < 11) {
      // These ALTERs run unconditionally and assume the columns are absent at those versions.
      // SQLite rejects adding a column that already exists, and the exception would leave
      // onUpgrade.
      db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s int default 0", TABLE_NAME, DIFFICULTY));
      db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);", TABLE_NAME, DIFFICULTY));
      ContentHelper.logInfo(TAG, "Upgrade table add column: " + DIFFICULTY);
      db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s text default ''", TABLE_NAME, MODULE));
      db.execSQL(String.format("CREATE INDEX IF NOT EXISTS %1$s_%2$s_idx ON %1$s(%2$s);", TABLE_NAME, MODULE));
      ContentHelper.logInfo(TAG, "Upgrade table add column: " + MODULE);
      db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s int default 0", TABLE_NAME, IS_PREMIUM));
      ContentHelper.logInfo(TAG, "Upgrade table add column: " + IS_PREMIUM);
    }
    if (oldVersion < 12) {
      db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s text default ''", TABLE_NAME, DESCRIPTION));
      ContentHelper.logInfo(TAG, "Upgrade table add column: " + DESCRIPTION);
    }

    // Versions 13 and 14 bring no change here; those bumps create the history and sku tables.
    if (oldVersion < 15) {
      db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s int default 0", TABLE_NAME, SIZE));
      ContentHelper.logInfo(TAG, "Upgrade table add column: " + SIZE);
    }
  }

  @Override
  public String getTableName() {
    return TABLE_NAME;
  }

}
