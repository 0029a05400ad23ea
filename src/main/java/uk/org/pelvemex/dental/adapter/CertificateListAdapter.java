/*
 * Binds BaseCertificate records into rows that show the certificate image, its topic and its
 * subtopic. The image is loaded from the certificate's link through the activity's shared image
 * loader and display options. The CertificateAdapter base sets up each row's share control with
 * the row position, and that position comes back into sendEmail or sendSMS. Both of those share
 * the certificate's link straight away.
 */
package uk.org.pelvemex.dental.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.org.pelvemex.dental.MainActivity;
import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.CertificateAdapter;
import uk.org.pelvemex.dental.network.model.certificate.BaseCertificate;
import uk.org.pelvemex.dental.utils.Utils;

public class CertificateListAdapter extends CertificateAdapter
{

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    public CertificateListAdapter(MainActivity activity, ArrayList<?> data)
    {
        super(activity, data);
        imageLoader = activity.getLoader();
        options = activity.getOptions();

    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.certificate_list_item, null);
            holder.folderContainer = (ImageView) convertView.findViewById(R.id.certificate_list_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.certificate_list_item_title);
            holder.subTitle = (TextView) convertView.findViewById(R.id.certificate_list_item_subtitle);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element of data must be a BaseCertificate, or this cast throws.
        BaseCertificate item = (BaseCertificate) this.data.get(pos);
        // Called on each bind, recycled rows included, so the image view is pointed at the new
        // row's link.
        imageLoader.displayImage(item.getLink(), holder.folderContainer, options);
        holder.title.setText(item.getTopic());
        holder.subTitle.setText(item.getSubTopic());
        // Forced visible on every bind, whatever the layout default.
        holder.subTitle.setVisibility(View.VISIBLE);
        // The share menu, as on the year rows, sends this row's certificate.
        initShareImageButton((FrameLayout) convertView.findViewById(R.id.container), pos);
        return convertView;
    }

    public static class ViewHolder
    {

        public ImageView folderContainer;

        public TextView title;

        public TextView subTitle;
    }

    @Override
    public void sendEmail(int position)
    {
        // Email sends the image found at the certificate's link.
        Utils.sendCertificateImage(activity, ((BaseCertificate) data.get(position)).getLink());
    }

    @Override
    public void sendSMS(int position)
    {
        // The link fills the format placeholder of the send_certificate_text string.
        Utils.sendSMS(activity, String.format(activity.getString(R.string.send_certificate_text),
                ((BaseCertificate) data.get(position)).getLink()));
    }
}
