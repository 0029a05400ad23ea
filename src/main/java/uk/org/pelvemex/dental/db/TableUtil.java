/*
 * Runs a CREATE TABLE whose first column is an "_id integer not null primary key", followed by the
 * given column definitions.
 */
package uk.org.pelvemex.dental.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class TableUtil {

  public static final String ID = "_id";

  public static void createTableWithId(SQLiteDatabase db, String tableName, Iterable<String> columns) {
    // For example, ["name text not null", "topic_id integer"] with Subtopics gives "CREATE TABLE
    // Subtopics(_id integer not null primary key, name text not null,topic_id integer)".
    String join = TextUtils.join(",", columns);
    db.execSQL("CREATE TABLE " + tableName + "(" + ID + " integer not null primary key, " + join + ")");
  }

}
