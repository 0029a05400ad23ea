/*
 * Handles the login form. On sign-in it stores the typed credentials, checks the email and asks
 * the API to log in. The API answers through onDataReceived, where a login result shows a success
 * toast and opens home. The register button puts a create-account screen into the same container
 * that holds this fragment.
 */
package uk.org.pelvemex.dental.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.utils.PreferenceUtils;
import uk.org.pelvemex.dental.utils.Utils;

public class LoginFragment extends BaseFragment {

    public LoginFragment() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.login_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.log_in_fragment_title;
    }

    @Override
    public void initButtonClickListener(View view) {
        view.findViewById(R.id.loginSignInBut).setOnClickListener(this);
        view.findViewById(R.id.registerNewUser).setOnClickListener(this);
    }

    @Override
    public boolean isRedirectToHomeOnFail() {
        return false;
    }

    @Override
    public void onDataReceived(int requestCode, ParseResult parseResult, DataStoreKey key) {
        // The base handling runs first for every request. Only LOGIN_REQUEST is acted on here, and
        // other codes pass through unchanged.
        super.onDataReceived(requestCode, parseResult, key);
        if (requestCode == DentalAPI.LOGIN_REQUEST) {
            getBaseActivity().showToastResource(R.string.succes_log_in);
            getBaseActivity().launchHomeFragment();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginSignInBut: {
                final View rootView = getView();
                String login = ((EditText) rootView.findViewById(R.id.emailEditText)).getText().toString();
                String password = ((EditText) rootView.findViewById(R.id.logInPasswordEditText)).getText().toString();
                // The credentials are stored before the email check, so they are saved whatever
                // the check decides.
                PreferenceUtils.getInstance(getActivity()).setCredentials(login, password);
                if (Utils.isEmailValid(login)) {
                    performLogin(login, password);
                } else {
                    getBaseActivity().showToastResource(R.string.invalid_email_warning);
                }
                break;
            }
            case R.id.registerNewUser: {
                // The parent view's id is used as the container id, so the create-account screen
                // replaces this one in whichever container holds it.
                getBaseActivity().setFragmentIntoContainer(new CreateAccountFragment(), ((ViewGroup) getView().getParent()).getId(), true, null);
                break;
            }
        }
    }

    private void performLogin(String login, String password) {
        getBaseActivity().getApi().doLogin(login, password);
    }

}
