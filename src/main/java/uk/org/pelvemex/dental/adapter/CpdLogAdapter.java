/*
 * Lists CPD log entries from the list the fragment passes in, which is held by reference rather
 * than copied. Each row shows the entry's title and date, plus a modifier text chosen from its
 * core and verified flags. A row's delete button disables the fragment's list view and asks the
 * API to remove that entry by id.
 */
package uk.org.pelvemex.dental.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.fragments.CpdLogFragment;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;

public class CpdLogAdapter extends BaseAdapter {

	private Context context;
	private CpdLogFragment fragment;
	private ArrayList<CPDLog> cpdLogs;
    private LayoutInflater inflater; 
	
	 public CpdLogAdapter(CpdLogFragment parent, ArrayList<CPDLog> logs)
	 {
		 this.cpdLogs = logs;
		 this.fragment = parent;
		 // The application context serves both the inflater and the modifier string lookups.
		 this.context = parent.getActivity().getApplicationContext();
		 inflater = LayoutInflater.from(context);
	 }
	
	@Override
	public int getCount() {
		return cpdLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return cpdLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null)
		{
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cpd_log_item, null);
            holder.topicName = (TextView) convertView.findViewById(R.id.topicName);
            holder.topicDate = (TextView) convertView.findViewById(R.id.topicDate);
            holder.topicModif = (TextView) convertView.findViewById(R.id.topicModif);
            holder.butDelete = (ImageButton) convertView.findViewById(R.id.deleteCpdLogBut);

            convertView.setTag(holder);
        }
		else
        {
            holder = (ViewHolder) convertView.getTag();
        }
		// Final so the click listener captures this row's entry; the listener is replaced on each
		// bind, so a recycled button deletes the entry now shown.
		final CPDLog item = cpdLogs.get(position);
		holder.topicName.setText(item.getTitle());
		holder.topicDate.setText(item.getDate());
		holder.topicModif.setText(getModifier(item.isCore(),item.isVerified()));
		holder.butDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  fragment.disableListView();
			  fragment.getBaseActivity().getApi().doRemoveCPDLog(item.getId());
			}
		});
		return convertView;
	}

	/**
	 * XOR tells one flag set apart from both or neither. With core true and verified false, XOR is
	 * true and the entry is not verified, so it gets the only-core text. Both true gives XOR false
	 * with verified set, so the core-verified text. Both false gives the not-core-not-verified
	 * text.
	 */
	private String getModifier(boolean isCore, boolean isVerified) {
		if(isCore^isVerified)
		{
			if(isVerified)
				return context.getString(R.string.cpd_log_only_verified_modifier);
			else
				return context.getString(R.string.cpd_log_only_core_modifier);
		}
		else
		{
			if(isVerified)
				return context.getString(R.string.cpd_log_core_verified_modifier);
			return context.getString(R.string.cpd_log_notcore_notverified_modifier);

		}

	}

	private static class ViewHolder
    {
		TextView topicDate;
		TextView topicName;
		TextView topicModif;

        ImageButton butDelete;
    }
}
