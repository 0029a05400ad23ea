/*
 * Fills the form with the stored login and password. When the log-out button is pressed, it clears
 * the stored credentials and the cookies, then asks the enclosing settings screen to show the
 * login form again. It expects the host activity's active fragment to be a SettingsFragment.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.utils.PreferenceUtils;

public class LogOutFragment extends BaseFragment {

    private PreferenceUtils preferenceUtils;

    public LogOutFragment() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.log_out_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.log_out_button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onClick uses this field later, and clicks arrive only after the view, and so this
        // assignment, exists.
        preferenceUtils = PreferenceUtils.getInstance(getActivity().getApplicationContext());
        ((EditText) view.findViewById(R.id.emailEditText)).setText(preferenceUtils.getLogin());
        ((EditText) view.findViewById(R.id.logInPasswordEditText)).setText(preferenceUtils.getPassword());

    }

    @Override
    public boolean isRedirectToHomeOnFail() {
        return false;
    }

    @Override
    public void initButtonClickListener(View view) {
        // There is no super call here, so only the log-out button is wired.
        view.findViewById(R.id.logOutBut).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logOutBut: {
                preferenceUtils.clearCredentials();
                getBaseActivity().clearCookies();
                ((SettingsFragment)getBaseActivity().getActiveFragment()).updateLogScreen();
                break;
            }
        }
    }

}
