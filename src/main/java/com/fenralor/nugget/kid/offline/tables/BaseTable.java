/*
 * Abstract Table that only adds shared column-name constants. OfflineContentTable imports these
 * statically, and OfflineHistoryTable extends this class but uses its own columns.
 */
package com.fenralor.nugget.kid.offline.tables;

public abstract class BaseTable extends Table {

  public static final String DATA_ID = "data_id";
  public static final String IMAGE_PATH = "image_path";
  public static final String DATA_TYPE = "data_type";
  public static final String CATEGORY = "category";
  public static final String TITLE = "title";
  public static final String URL = "url";
  public static final String IS_PORTRAIT = "is_portrait";
  public static final String IS_PREMIUM = "is_premium";
  public static final String DIFFICULTY = "difficulty";
  public static final String MODULE = "module";
  public static final String DESCRIPTION = "description";
  public static final String SIZE = "size";


}
