/*
 * Fills a grid from a list of Data categories, giving each cell one of eight background drawables
 * that cycle with position. The title goes into one of two text views, chosen by the item's
 * isTextSizeDifferent flag. Only the first title view is cached in the holder; the second is found
 * by id on each bind.
 */
package uk.org.pelvemex.dental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.model.Data;

public class HomeScreenAdapter extends BaseAdapter
{

    private LayoutInflater inflater;

    /**
     * Held by reference, not copied; getCount and getItem read it directly.
     */
    private ArrayList<Data> catList;

    public HomeScreenAdapter(Context context, ArrayList<Data> catList)
    {
        this.catList = catList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return catList.size();
    }

    @Override
    public Data getItem(int position)
    {
        return catList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.home_grid_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.home_grid_item_title);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled cell takes the background of its new position.
        initViewBackGround(convertView, pos);
        // Items flagged isTextSizeDifferent show their title in the second TextView, and the main
        // one is hidden.
        if (getItem(pos).isTextSizeDifferent())
        {
            holder.title.setVisibility(View.GONE);
            // Looked up each time because the holder does not cache it.
            TextView view = (TextView) convertView.findViewById(R.id.home_grid_item_title1);
            view.setVisibility(View.VISIBLE);
            view.setText(getItem(pos).getTitle());
        }
        else
        {
            // A recycled cell may come from a flagged item: its views are swapped back.
            holder.title.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.home_grid_item_title1).setVisibility(View.GONE);
            holder.title.setText(getItem(pos).getTitle());
        }
        return convertView;
    }

    private static class ViewHolder
    {

        TextView title;
    }

    /**
     * For non-negative positions, each branch in turn tests whether pos mod 8 is 0 through 7,
     * giving cat_block1 through cat_block8. For example, pos 9 fails the first test (9 % 8 is 1)
     * and passes the second ((9 - 1) % 8 is 0), so it gets cat_block2; pos 16 gets cat_block1
     * again.
     */
    private void initViewBackGround(View itemView, int pos)
    {
        if (pos % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block1);
        }
        else if ((pos - 1) % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block2);
        }
        else if ((pos - 2) % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block3);
        }
        else if ((pos - 3) % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block4);
        }
        else if ((pos - 4) % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block5);
        }
        else if ((pos - 5) % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block6);
        }
        else if ((pos - 6) % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block7);
        }
        else if ((pos - 7) % 8 == 0)
        {
            itemView.setBackgroundResource(R.drawable.cat_block8);
        }
    }

}
