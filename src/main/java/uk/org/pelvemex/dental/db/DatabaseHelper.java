/*
 * Holds one static SQLiteOpenHelper for the process and creates it lazily from whichever context
 * first asks for a database. The helper opens db.sqlite and, when the file is first created,
 * creates the Topics, Subtopics and TypeofActivities tables.
 */
package uk.org.pelvemex.dental.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper {
  private static SQLiteHelper sHelper;

  private static class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade is empty, so an existing database keeps its schema when this number rises.
     */
    public static final int DB_VERSION_CODE = 3;
    public static final String DB_NAME = "db.sqlite";

    private Context mContext;

    public SQLiteHelper(Context context) {
      super(context, DB_NAME, null, DB_VERSION_CODE);
      // Keeps the application context rather than the caller's context.
      mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void createTables(SQLiteDatabase db) {
      ContentDescriptor.Topics.create(db);
      ContentDescriptor.Subtopics.create(db);
      ContentDescriptor.TypeofActivities.create(db);
    }

  }

  /**
   * Replaces any existing helper with a new one.
   */
  public static void init(Context context) {
    sHelper = new SQLiteHelper(context);
  }

  static SQLiteDatabase getReadableDatabase(Context context) {
    if (sHelper == null) {
      init(context);
    }
    return sHelper.getReadableDatabase();
  }

  /**
   * If init was never called, it runs here with the given context.
   */
  static SQLiteDatabase getWritableDatabase(Context context) {
    if (sHelper == null) {
      init(context);
    }
    return sHelper.getWritableDatabase();
  }



}
