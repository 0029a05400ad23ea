/*
 * Passes its arguments unchanged to the platform time picker.
 */
package uk.org.pelvemex.dental.widget;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The picker for the time spent on a CPD activity, as hours and minutes.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay,
                                  int minute, boolean is24HourView) {
        // hourOfDay runs from 0 to 23 and minute from 0 to 59, as the platform picker takes them.
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
