/*
 * Lists certificate years, each row showing a folder image drawn with the year and a title that
 * ends in the year. Sharing takes two steps. First, share stores the chosen channel (SMS_KEY or
 * EMAIL_KEY) and the year. Then it asks the API for that year's certificates link. getOpKey and
 * getSelectedYear expose the stored channel and year to other code.
 */
package uk.org.pelvemex.dental.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.org.pelvemex.dental.MainActivity;
import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.CertificateAdapter;
import uk.org.pelvemex.dental.widget.FolderWithTextImageView;

public class CertificateYearListAdapter extends CertificateAdapter
{

    public static final int SMS_KEY = 1;

    public static final int EMAIL_KEY = 2;

    /**
     * Holds -1 until the first share; nothing in this class resets it afterwards.
     */
    private int opKey = -1;

    private String selectedYear;

    public int getOpKey()
    {
        return opKey;
    }

    public String getSelectedYear()
    {
        return selectedYear;
    }

    public CertificateYearListAdapter(MainActivity activity, ArrayList<?> data)
    {
        super(activity, data);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.certificate_year_list_item, null);
            holder.folderContainer = (FrameLayout) convertView.findViewById(R.id.certificate_list_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.certificate_list_item_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.certificate_list_item_subtitle);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Elements of data must be Strings holding a year number.
        String year = (String) data.get(pos);

        // Clearing first keeps a recycled cell from stacking the old row's folder under the new
        // one.
        holder.folderContainer.removeAllViews();
        holder.folderContainer.addView(new FolderWithTextImageView(context, year));
        holder.title.setText(context.getString(R.string.cpd_certificates_year_title) + year);

        initShareImageButton((FrameLayout) convertView.findViewById(R.id.container), pos);
        return convertView;
    }

    public static class ViewHolder
    {

        public FrameLayout folderContainer;

        public TextView title;

        public TextView subTitle;
    }

    @Override
    public void sendEmail(int position)
    {
        share(EMAIL_KEY, position);
    }

    @Override
    public void sendSMS(int position)
    {
        share(SMS_KEY, position);
    }

    private void share(int key, int position)
    {
        // Channel and year are stored before the request so they describe this share; a later
        // share overwrites them.
        opKey = key;
        selectedYear = (String) data.get(position);
        // Integer.valueOf throws NumberFormatException if the year text is not a number.
        activity.getApi().doGetCertificatesByYearLink(Integer.valueOf(selectedYear));
    }
}
