/*
 * A reminder form. It sends the email and the Gdc value to the API's password-reminder call when
 * at least one of them is filled in. If both are empty, a toast asks for input instead.
 */
package uk.org.pelvemex.dental.fragments;

import android.view.View;
import android.widget.EditText;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;

public class PasswordReminderFragment extends BaseFragment {

    public PasswordReminderFragment() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.password_reminder_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.password_reminder_fragment_title;
    }

    @Override
    public void initButtonClickListener(View view) {
        // There is no super call here, so only the send button is wired.
        view.findViewById(R.id.sendBut).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendBut: {
                final View rootView = getView();
                String login = ((EditText) rootView.findViewById(R.id.emailEditText)).getText().toString();
                String gdc = ((EditText) rootView.findViewById(R.id.pasRemindGDCEditText)).getText().toString();
                // Only the case where both fields are empty is rejected. Either field alone is
                // enough, and the email is not format-checked here, so login "x" with an empty Gdc
                // value is still sent.
                if (login.length() <= 0 && gdc.length() <= 0) {
                    getBaseActivity().showToastResource(R.string.password_reminder_empty_fields);
                } else {
                    getBaseActivity().getApi().doRemindPassword(login, gdc);
                }
                break;
            }
        }
    }

}
