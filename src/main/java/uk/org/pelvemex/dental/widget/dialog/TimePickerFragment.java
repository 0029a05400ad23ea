/*
 * Shows a time picker preset from the hour and minute arguments and reports the picked time
 * through a listener supplied by setCallback.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

import uk.org.pelvemex.dental.widget.CustomTimePickerDialog;

public class TimePickerFragment extends DialogFragment {

    private int hour;
    private int minute;

    public static final String DATE_HOUR_EXTRA = "hour";
    public static final String DATE_MINUTE_EXTRA = "minute";

    private TimePickerDialog.OnTimeSetListener onTimeSetListener;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Missing keys read as 0, so absent values preset the picker to 00:00.
        hour = args.getInt(DATE_HOUR_EXTRA);
        minute = args.getInt(DATE_MINUTE_EXTRA);
    }

    public void setCallback(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCallback must run before the dialog is created, because the listener is handed over
        // here and a later setCallback call does not reach the built dialog.
        return new CustomTimePickerDialog(getActivity(), onTimeSetListener, hour, minute, true);
    }
}
