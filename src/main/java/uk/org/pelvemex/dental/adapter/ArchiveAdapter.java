/*
 * Shows the keys of an archive map as list rows. In TITLE mode each key's value is read as a Long
 * id and matched against ArchiveResult records, which are loaded through the activity's database
 * save strategy when the adapter is built. The matching record's location then appears under the
 * key. Rows index into the mKeys snapshot while getCount reads the map itself, so whoever changes
 * the map must call notifyDataSetChanged to keep the two aligned. Tapping a location opens a
 * browser if its text is a web address, and shows the text as a toast otherwise.
 */
package uk.org.pelvemex.dental.adapter;

import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.core.ListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.org.pelvemex.dental.MainActivity;
import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.fragments.ArchiveFragment.ArchiveModes;
import uk.org.pelvemex.dental.network.model.archive.ArchiveResult;

public class ArchiveAdapter extends BaseAdapter
{

    private LayoutInflater inflater;

    private MainActivity activity;

    /**
     * Key snapshot in the map's iteration order, which fixes the row order; it is not sorted.
     */
    private String[] mKeys;

    /**
     * Keys must be Strings, or copying them into a String array throws ArrayStoreException; in
     * TITLE mode values must be Long ids.
     */
    private HashMap<?, ?> archiveResults;

    private ArchiveModes mode;

    /**
     * Stays empty when no data store key is passed to the constructor.
     */
    private List<ArchiveResult> list = new ArrayList<ArchiveResult>();

    public ArchiveAdapter(MainActivity activity, HashMap<?, ?> archiveResults, ArchiveModes currMode,
                          DataStoreKey archiveDataStoreKey)
    {
        inflater = LayoutInflater.from(activity);
        this.mode = currMode;
        this.archiveResults = archiveResults;
        mKeys = archiveResults.keySet().toArray(new String[archiveResults.size()]);
        this.activity = activity;
        if (archiveDataStoreKey != null)
        {
            ListResult result = (ListResult) activity.getDabataseSaveStrategy().load(archiveDataStoreKey);
            // The stored value is taken as a raw List of ArchiveResult and copied into the local
            // list.
            list.addAll((List) result.getValue());
        }
    }

    @Override
    public int getCount()
    {
        return archiveResults.size();
    }

    @Override
    public Object getItem(int position)
    {
        // TITLE mode returns the key's id value; other modes return the key text itself.
        return mode == ArchiveModes.TITLE ? archiveResults.get(mKeys[position]) : mKeys[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The snapshot is rebuilt before the base call so that rows redrawn by it read the new
        // keys.
        mKeys = archiveResults.keySet().toArray(new String[archiveResults.size()]);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.archive_item, null);
            holder.topicName = (TextView) convertView.findViewById(R.id.topicName);
            holder.locationText = (TextView) convertView.findViewById(R.id.locationName);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        String key = mKeys[position];
        holder.topicName.setText(key);
        if (mode == ArchiveModes.TITLE)
        {
            holder.locationText.setVisibility(View.VISIBLE);
            // The map value is unboxed to a long and looked up by a linear scan of the loaded
            // records.
            holder.locationText.setText(getItemWithID((Long) archiveResults.get(key)).getItem().getLocation());
            holder.locationText.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    String url = ((TextView) v).getText().toString();
                    if (isValidUrl(url))
                    {
                        // A web address written without a scheme opens as http.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.contains("://") ? url
                                : "http://" + url));
                        activity.startActivity(browserIntent);
                    }
                    else
                    {
                        activity.showToast(url);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Returns the first record whose item id equals id, or null when none does.
     */
    private ArchiveResult getItemWithID(long id)
    {
        ArchiveResult result = null;
        for (ArchiveResult res : list)
        {
            if (res.getItem().getId() == id)
            {
                result = res;
                break;
            }
        }
        return result;
    }
    
    private boolean isValidUrl(String url) {
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url);
        // matches() needs the whole text to be a web address, so a sentence that merely contains
        // one fails.
        return m.matches();
    }

    private static class ViewHolder
    {

        TextView topicName;

        TextView locationText;
    }

}
