/*
 * A concrete provider that registers the three ContentDescriptor tables and works on the shared
 * writable database from DatabaseHelper.
 */
package uk.org.pelvemex.dental.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DataContentProvider extends BaseContentProvider {

    public DataContentProvider() {
        super();
    }

    @Override
    public Iterable<String> getTableNames() {
        // This order fixes the match codes: Topics 16, Subtopics 32, TypeofActivities 48.
        List<String> names = new ArrayList<String>();
        names.add(ContentDescriptor.Topics.NAME);
        names.add(ContentDescriptor.Subtopics.NAME);
        names.add(ContentDescriptor.TypeofActivities.NAME);
        return names;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        // Called from onCreate, so the database is opened, and created if needed, when the
        // provider starts.
        return DatabaseHelper.getWritableDatabase(getContext());
    }
}
