/*
 * Build it with createInstance, set the target fragment, then show it. The items and the title
 * travel in the arguments, so they are rebuilt with the dialog, and a tap sends the item's index
 * back through the target's onActivityResult.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * A titled list to choose one item from. The chosen index goes back to the target fragment as
 * SELECTED_ITEM_KEY, with RESULT_OK under the target request code.
 */
public class ListFragmentDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private static final String ITEMS_KEY = "items";
    private static final String TITLE_KEY = "title";
    public static final String SELECTED_ITEM_KEY = "selected_item";

    /**
     * titleRes is a string resource id, not text.
     */
    public static ListFragmentDialog createInstance(String[] items, int titleRes) {
        ListFragmentDialog dialog = new ListFragmentDialog();
        Bundle args = new Bundle();
        args.putStringArray(ITEMS_KEY, items);
        args.putInt(TITLE_KEY, titleRes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tapping a list item also closes the dialog, so no buttons are needed.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(TITLE_KEY))
                .setItems(getArguments().getStringArray(ITEMS_KEY), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent data = new Intent();
        // which is the tapped item's index: tapping the third item sends 2.
        data.putExtra(SELECTED_ITEM_KEY, which);
        // A target fragment has to be set before the dialog is shown, or the result has nowhere to
        // go.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
    }
}
