/*
 * Empty subclass that adds nothing to the platform DialogFragment.
 */
package uk.org.pelvemex.dental.widget;

import android.app.DialogFragment;

public class ShareDialogFragment extends DialogFragment {
}
