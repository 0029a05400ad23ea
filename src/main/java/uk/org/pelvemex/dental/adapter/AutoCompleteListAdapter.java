/*
 * Binds a cursor to one-line platform rows and shows, for each record, the text of the column
 * named at construction.
 */
package uk.org.pelvemex.dental.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Shows one text column of a cursor, one row per record.
 */
public class AutoCompleteListAdapter extends CursorAdapter
{

    private String columnName;

    public AutoCompleteListAdapter(Context context, Cursor cursor, String columnName)
    {
        // Flags 0 means the adapter neither requeries nor watches the cursor for content changes,
        // so new data needs a new cursor.
        super(context, cursor, 0);
        this.columnName = columnName;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // Not attached to the parent here, because the list adds the row itself.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    /**
     * The column index is looked up on every bind, so the named column must exist in each cursor
     * this adapter gets; otherwise the index is -1 and reading the value fails.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(cursor.getString(cursor.getColumnIndex(columnName)));
    }
}
