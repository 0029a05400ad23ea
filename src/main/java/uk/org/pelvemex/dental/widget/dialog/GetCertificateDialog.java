/*
 * Offers a choice between picking a certificate image from the library or taking it with the
 * camera, and reports the choice to the fragment set as this dialog's target. The positive button
 * maps to OPEN_LIBRARY and the negative to OPEN_CAMERA. Each code is delivered as the result code
 * of a direct onActivityResult call that carries the target request code.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseDialogFragmentWithMessage;

public class GetCertificateDialog extends BaseDialogFragmentWithMessage implements DialogInterface.OnClickListener {

    public static final int OPEN_LIBRARY = 1010;
    public static final int OPEN_CAMERA = 1011;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.get_certificate_title)
                .setPositiveButton(R.string.library_button, this)
                .setNegativeButton(R.string.camera_button, this);
        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                sendActivityResult(OPEN_LIBRARY);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                sendActivityResult(OPEN_CAMERA);
                break;
        }
    }

    /**
     * A target fragment must be set before a button is pressed; the host activity's own intent is
     * passed as the data argument.
     */
    private void sendActivityResult(int resultCode) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, getActivity().getIntent());
    }
}
