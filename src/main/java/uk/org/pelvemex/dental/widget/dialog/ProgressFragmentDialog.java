/*
 * Wraps a plain ProgressDialog in a DialogFragment, with an optional message passed through the
 * arguments under MESSAGE_KEY.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressFragmentDialog extends DialogFragment {

    public static final String MESSAGE_KEY = "message";
    /**
     * Resolves to "ProgressFragmentDialog", the simple class name.
     */
    public static final String TAG = ProgressFragmentDialog.class.getSimpleName();

    public static ProgressFragmentDialog createInstance(String message) {
        ProgressFragmentDialog fragment = new ProgressFragmentDialog();
        // A null message leaves the fragment with no arguments, so onCreateDialog sees
        // getArguments() as null and shows the spinner without text.
        if (message != null) {
            Bundle args = new Bundle();
            args.putString(MESSAGE_KEY, message);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        if (getArguments() != null) {
            dialog.setMessage(getArguments().getString(MESSAGE_KEY));
        }
        return dialog;
    }
}
