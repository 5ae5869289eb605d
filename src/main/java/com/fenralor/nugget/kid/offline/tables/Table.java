/*
 * Base for each schema table: subclasses supply the name and their own create and upgrade SQL. The
 * shared query, insert, delete and update methods forward to SQLiteDatabase under that name.
 */
package com.fenralor.nugget.kid.offline.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;

public abstract class Table {

  @Nullable
  public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return db.query(getTableName(), projection, selection, selectionArgs, null, null, sortOrder, null);
  }

  @Nullable
  public Uri insert(SQLiteDatabase db, ContentValues values) {
    // CONFLICT_REPLACE removes an existing row with the same primary key before inserting. The
    // method then always returns null, not a row Uri.
    db.insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    return null;
  }

  public int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
    return db.delete(getTableName(), selection, selectionArgs);
  }

  public int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
    return db.update(getTableName(), values, selection, selectionArgs);
  }

  public abstract String getTableName();

  public abstract void createTable(SQLiteDatabase db);

  public abstract void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
}
