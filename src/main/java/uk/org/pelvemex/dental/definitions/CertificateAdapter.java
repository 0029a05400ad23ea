/*
 * A base adapter for certificate grids backed by a list. Count and item come from the list, and
 * the item id is the position itself. A subclass's item view can call initShareImageButton to add
 * a top-right menu button. The button opens a popup whose email and SMS entries call the
 * subclass's sendEmail or sendSMS with that item's position.
 */
package uk.org.pelvemex.dental.definitions;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import java.util.ArrayList;

import uk.org.pelvemex.dental.MainActivity;
import uk.org.pelvemex.dental.R;

public abstract class CertificateAdapter extends BaseAdapter {

  protected MainActivity activity;

  protected Context context;

  protected LayoutInflater inflater;

  protected ArrayList<?> data;

  public CertificateAdapter(MainActivity activity, ArrayList<?> data) {
    // The application context drives the inflater and the views and popups created here, while
    // activity is kept for subclasses.
    this.context = activity.getApplicationContext();
    this.activity = activity;
    this.inflater = LayoutInflater.from(context);
    this.data = data;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, so they change if the list is reordered.
    return position;
  }

  public abstract void sendEmail(int position);

  public abstract void sendSMS(int position);

  /**
   * Each call adds a new button to the layout, so calling it twice on the same layout shows two
   * buttons.
   */
  public void initShareImageButton(FrameLayout layout, final int position) {
    final ImageButton menuButton = new ImageButton(context);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.RIGHT | Gravity.TOP;
    menuButton.setImageResource(R.drawable.ico_menu);
    // Removes the default button background so only the icon shows.
    menuButton.setBackgroundDrawable(null);

    layout.addView(menuButton, params);
    menuButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        showPopup(menuButton, position);
      }
    });

    menuButton.setLayoutParams(params);
  }

  public void showPopup(View v, int position) {
    PopupMenu popup = new PopupMenu(context, v);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.certificate_share_button_menu, popup.getMenu());

    popup.setOnMenuItemClickListener(new MenuClickListener(position));

    popup.show();
  }

  private class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

    /**
     * The position is fixed when the popup opens and passed unchanged to sendEmail or sendSMS.
     */
    private int position;

    public MenuClickListener(int position) {
      this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

      boolean isConsumed = false;
      // Any menu id other than the two share entries returns false, leaving the click unconsumed.
      switch (item.getItemId()) {
        case R.id.sendEmail:
          sendEmail(position);
          isConsumed = true;
          break;
        case R.id.sms:
          sendSMS(position);
          isConsumed = true;
          break;
      }

      return isConsumed;
    }
  }

}
