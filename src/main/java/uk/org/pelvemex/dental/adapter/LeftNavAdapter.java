/*
 * Adapts a list of Data items to drawer rows. Positions map straight to list indexes, so the row
 * at position n shows items.get(n) and has id n. getView reuses a recycled row when one is given
 * and sets both title and icon every time.
 */
package uk.org.pelvemex.dental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.org.pelvemex.dental.model.Data;

/**
 * Rows of the left drawer: each shows its icon beside its title, in menu order.
 */
public class LeftNavAdapter extends BaseAdapter
{

    private LayoutInflater inflater;

    /**
     * The caller's own list, not a copy: changes to it show once the list view is told the data
     * changed.
     */
    private ArrayList<Data> items;

    public LeftNavAdapter(Context context, ArrayList<Data> items)
    {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Data getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            // Inflated only when there is no row to recycle.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        title.setText(getItem(position).getTitle());
        // The icon goes on the left, and 0 on the other sides means none. Setting it on every call
        // keeps a recycled row from showing the previous row's icon.
        title.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
        return convertView;
    }
}
