/*
 * Shows a one-button message whose text comes from the DIALOG_HEADER argument and, on OK, tells
 * the target fragment with RESULT_OK. createDialog packs the header into the arguments and sets
 * the target. The setArguments override copies the header into the header field, which
 * onCreateDialog then reads, so arguments must be set before the dialog is built.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseDialogFragmentWithMessage;

public class MessageDialog extends BaseDialogFragmentWithMessage implements DialogInterface.OnClickListener {

    public static final int ON_CONNECTION_ERROR_REQUEST_CODE = 2;
    public static final int DIALOG_FRAGMENT_REQUEST_CODE = 1;

    public static final String DIALOG_HEADER = "dialogHeader";
    private String header;

    /**
     * Creates a dialog.
     *
     * @param fragment Target fragment for request.
     */
    public static MessageDialog createDialog(Fragment fragment, int reqCode, String header) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_HEADER, header);
        dialog.setArguments(args);
        dialog.setTargetFragment(fragment, reqCode);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setMessage(header)
                .setPositiveButton(R.string.ok_button, this);
        return adb.create();
    }

    /**
     * args must be non-null, since getString is called on it directly; a missing key leaves header
     * null.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        header = args.getString(DIALOG_HEADER);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Without a target the click still dismisses the dialog; only the callback is
                // skipped.
                if (getTargetFragment() != null) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                            getActivity().getIntent());
                }
                dismiss();
                break;
        }
    }
}
