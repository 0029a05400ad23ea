/*
 * Shows a message with a log-in button and a cancel button; the positive choice swaps the main
 * container to the settings screen through the host activity.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import uk.org.pelvemex.dental.MainActivity;
import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseDialogFragmentWithMessage;
import uk.org.pelvemex.dental.fragments.SettingsFragment;

/**
 * Tells a logged-out user that the screen needs an account; "Log in" opens the settings screen,
 * whose first tab is the log-in screen.
 */
public class UserLogInDialog extends BaseDialogFragmentWithMessage implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.log_in_required_message)
                .setPositiveButton(R.string.log_in_fragment_title, this)
                .setNegativeButton(R.string.cancel_button, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button changes screens, and the host must be a MainActivity for the
        // cast.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((MainActivity) getActivity()).setFragmentIntoContainer(new SettingsFragment(), 0, true, null);
        }
        // Closes the dialog for either button.
        dismiss();
    }
}
