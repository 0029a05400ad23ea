package uk.org.pelvemex.dental.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

public abstract class BaseContentProvider extends ContentProvider {
    /**
     * Shared by all instances. URIs that do not match return ROOT_PATH (0), and no table uses 0
     * because codes start at 16, so getTableName throws for them.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Maps table codes, with the item bit cleared, to table names. It stays null until the first
     * onCreate.
     */
    private static SparseArray<String> sTables;
    public static final int ROOT_PATH = 0;
    public static final int ITEM_SIGN = 1;
    private SQLiteDatabase mDb;

    public BaseContentProvider() {
        super();
    }

    static {
        sUriMatcher = new UriMatcher(ROOT_PATH);
    }

    @Override
    public boolean onCreate() {
        // The table registry is static and filled only by the first instance
        if (sTables == null) {
            sTables = new SparseArray<String>();
            for (String string : getTableNames()) {
                addTable(string);
            }
        }
        mDb = getDatabase();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchCode = sUriMatcher.match(uri);
        String tableName = getTableName(uri, matchCode);
        String singleItemId = getSingleID(uri, matchCode);

        // An item URI adds an _id filter to any caller selection. For example, selection "name=?"
        // on .../Topics/5 becomes "name=? AND _id=5", and a null selection becomes just "_id=5".
        if (singleItemId != null) {
            if (selection == null)
                selection = "";
            else
                selection += " AND ";
            selection += TableUtil.ID + "=" + uri.getLastPathSegment();
        }

        return mDb.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int matchCode = sUriMatcher.match(uri);
        String tableName = getTableName(uri, matchCode);
        // SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in "/-1".
        long id = mDb.insert(tableName, null, values);

        return Uri.withAppendedPath(uri, Long.toString(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int matchCode = sUriMatcher.match(uri);
        String tableName = getTableName(uri, matchCode);

        return mDb.delete(tableName, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int matchCode = sUriMatcher.match(uri);
        String tableName = getTableName(uri, matchCode);

        return mDb.update(tableName, values, selection, selectionArgs);
    }

    public abstract Iterable<String> getTableNames();

    public abstract SQLiteDatabase getDatabase();

    private static void addTable(String tableName) {
        // Table codes are multiples of 16; the low bit marks a single-item path
        int createdID = (sTables.size() + 1) << 4;
        sUriMatcher.addURI(ContentDescriptor.URI_AUTHORITY, tableName, createdID);
        sUriMatcher.addURI(ContentDescriptor.URI_AUTHORITY, tableName + "/#", createdID | ITEM_SIGN);
        sTables.put(createdID, tableName);
    }

    private static String getSingleID(Uri uri, int matchCode) {
        if ((matchCode & ITEM_SIGN) == ITEM_SIGN)
            return uri.getLastPathSegment();
        else
            return null;
    }

    private static String getTableName(Uri uri, int matchCode) {
        // Clears the item bit so both paths find the same entry, for example 33 becomes 32.
        if ((matchCode & ITEM_SIGN) == ITEM_SIGN)
            matchCode = matchCode ^ ITEM_SIGN;

        // The null check below also catches unmatched URIs, since code 0 has no entry.
        String tableName = sTables.get(matchCode);
        if (tableName == null)
            throw new IllegalStateException("Uri " + uri + " is not recognized");

        return tableName;
    }

}
