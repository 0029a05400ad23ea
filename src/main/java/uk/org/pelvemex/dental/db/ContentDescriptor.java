/*
 * Declares the provider authority, the content URIs, the column names and the table creation for
 * the three stored tables. Each nested class's NAME is its simple class name and serves as both
 * the SQL table name and the URI path segment, so renaming a class renames both. Each create
 * builds column definitions and passes them to TableUtil, which adds the _id key in front.
 */
package uk.org.pelvemex.dental.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ContentDescriptor {

  public static final String URI_AUTHORITY = "uk.org.pelvemex.dental";
  /**
   * Every table URI is this prefix plus the table NAME.
   */
  public static final String BASE_URI = "content://" + URI_AUTHORITY + "/";

  public static class Topics {

    public static final String TOPIC_SERVER_ID ="server_id";
    public static final String TOPIC_IS_CORE = "is_core";
    public static final String TOPIC_ICON_NAME ="icon_name";

    public static final String NAME = Topics.class.getSimpleName();
    public static final Uri URI = Uri.parse(BASE_URI + NAME);

    public static final String TOPIC_NAME = "name";

    public static void create(SQLiteDatabase db) {
      List<String> columns = new ArrayList<String>();

      columns.add(TOPIC_SERVER_ID + " integer");
      columns.add(TOPIC_NAME + " text not null");
      columns.add(TOPIC_IS_CORE + " integer");
      columns.add(TOPIC_ICON_NAME + " text not null");

     // Yields the columns _id, server_id, name, is_core and icon_name, in that order.
     TableUtil.createTableWithId(db, NAME, columns);
    }
  }

  public static class Subtopics {
    /**
     * ContentProviderDelegator stores the parent topic's server id here, the same value as
     * Topics.server_id, not the Topics _id.
     */
    public static final String TOPIC_ID = "topic_id";

    public static final String NAME = Subtopics.class.getSimpleName();
    public static final Uri URI = Uri.parse(BASE_URI + NAME);

    /**
     * Uses the same column name "name" as the other two tables.
     */
    public static final String SUB_TOPIC_NAME = "name";

    public static void create(SQLiteDatabase db) {
      List<String> columns = new ArrayList<String>();

      columns.add(SUB_TOPIC_NAME + " text not null");
      columns.add(TOPIC_ID + " integer");

      TableUtil.createTableWithId(db, NAME, columns);
    }

  }

  /**
   * Holds only one name column besides _id.
   */
  public static class TypeofActivities {
    public static final String NAME = TypeofActivities.class.getSimpleName();
    public static final Uri URI = Uri.parse(BASE_URI + NAME);

    public static final String TYPE_OF_ACTIVITY_NAME = "name";

    public static void create(SQLiteDatabase db) {
      List<String> columns = new ArrayList<String>();

      columns.add(TYPE_OF_ACTIVITY_NAME + " text not null");

      TableUtil.createTableWithId(db, NAME, columns);
    }
  }


}
