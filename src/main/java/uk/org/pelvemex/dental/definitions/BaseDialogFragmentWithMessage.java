package uk.org.pelvemex.dental.definitions;

import android.app.DialogFragment;

/**
 * Base of the app's message dialogs: each builds an AlertDialog with its message and reports the
 * chosen button to its target fragment.
 */
public abstract class BaseDialogFragmentWithMessage extends DialogFragment {
}
