/*
 * Lets the user share by SMS, e-mail or print and reports the choice to the target fragment as the
 * result code of an onActivityResult call. Positive maps to SHARE_SMS, negative to SHARE_EMAIL and
 * neutral to SHARE_PRINT, so the button position decides the code that is sent.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import uk.org.pelvemex.dental.R;

public class ShareDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public static final int SHARE_EMAIL = 1001;
    public static final int SHARE_SMS = 1002;
    public static final int SHARE_PRINT = 1003;
    public static final int DIALOG_FRAGMENT_SHARE_REQUEST_CODE = 1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_title)
                .setPositiveButton(R.string.sms_title, this)
                .setNegativeButton(R.string.e_mail_title, this)
                .setNeutralButton(R.string.print_title, this);
        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                sendActivityResult(SHARE_SMS);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                sendActivityResult(SHARE_EMAIL);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                sendActivityResult(SHARE_PRINT);
                break;
        }
    }

    /**
     * A target fragment must be set before any button is pressed; the target request code and the
     * host activity's intent are passed along unchanged.
     */
    private void sendActivityResult(int resultCode) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, getActivity().getIntent());
    }
}
