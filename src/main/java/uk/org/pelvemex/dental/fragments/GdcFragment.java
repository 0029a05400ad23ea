/*
 * Collects three fields (login, password, memWord) and sends them to the app's API through the
 * host activity, but only when all three are filled in and the login passes the email check. If a
 * check fails, a toast names the problem instead. A failed request leaves the user on this screen
 * rather than sending them home.
 */
package uk.org.pelvemex.dental.fragments;

import android.view.View;
import android.widget.EditText;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.utils.Utils;

public class GdcFragment extends BaseFragment {

    public GdcFragment() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.gdc_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.gdc_hint;
    }

    @Override
    public void initButtonClickListener(View view) {
        // The base class wires its own buttons first; the update button is added here so that
        // onClick below receives its clicks.
        super.initButtonClickListener(view);
        view.findViewById(R.id.updateBut).setOnClickListener(this);

    }

    @Override
    public boolean isRedirectToHomeOnFail() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.updateBut: {
                final View rootView = getView();
                String login = ((EditText) rootView.findViewById(R.id.emailGDCEditText)).getText().toString();
                String password = ((EditText) rootView.findViewById(R.id.passwordGDCEditText)).getText().toString();
                String memWord = ((EditText) rootView.findViewById(R.id.memWordGDCEditText)).getText().toString();
                if (login.length() == 0 || password.length() == 0 || memWord.length() == 0) {
                    showWarningMessage(R.string.complete_all_fields_warning);
                } else if (!Utils.isEmailValid(login)) {
                    showWarningMessage(R.string.invalid_email_warning);
                } else {
                    getBaseActivity().getApi().doUpdateGDC(login, password, memWord);
                }
                break;
            }
        }
    }

    private void showWarningMessage(int stringID) {
        getBaseActivity().showToastResource(stringID);
    }
}
