/*
 * Shows a yes-or-no message and reports only the positive choice, by calling the target fragment's
 * onActivityResult directly.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseDialogFragmentWithMessage;

/**
 * Asks whether the log's certificate is to be replaced. Only "Replace" reaches the target
 * fragment, as RESULT_OK under its request code.
 */
public class ReplaceCertificateDialog extends BaseDialogFragmentWithMessage implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both buttons share this class as their listener, so onClick tells them apart by which.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.replace_certificate_message)
                .setPositiveButton(R.string.replace_button, this)
                .setNegativeButton(R.string.cancel_button, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The host activity's own intent goes along as the result data.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    getActivity().getIntent());
        }
        // Reached for either button, so the dialog also closes after a cancel.
        dismiss();
    }
}
