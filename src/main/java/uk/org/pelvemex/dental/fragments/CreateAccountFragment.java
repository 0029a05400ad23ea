/*
 * Sign-up screen: the create button checks that the e-mail, password and GDC fields are filled and
 * that the e-mail is valid, then sends the sign-up request; tapping the privacy text fetches the
 * terms and shows them in PrivacyTermsDialog. A sign-up answer pops the screen, and a failed
 * sign-up hides the progress bar again.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.PdfFileAddressResult;
import uk.org.pelvemex.dental.utils.Utils;
import uk.org.pelvemex.dental.widget.dialog.PrivacyTermsDialog;

public class CreateAccountFragment extends BaseFragment {


    @Override
    public int getLayoutID() {
        return R.layout.create_account_layout;
    }


    @Override
    public int getFragmentTitleResource() {
        return R.string.crete_account_fragment_title;
    }


    @Override
    public void initButtonClickListener(View view) {
        view.findViewById(R.id.createAccountButton).setOnClickListener(this);
        view.findViewById(R.id.privacyPolicyText).setOnClickListener(this);
    }

    @Override
    public boolean isRedirectToHomeOnFail() {
        return false;
    }

    @Override
    public void onDataReceived(int requestCode, ParseResult parseResult, DataStoreKey key) {
        super.onDataReceived(requestCode, parseResult, key);
        // The terms' file name is passed to the dialog as its CONTENT. A sign-up reply means it
        // succeeded, so the screen pops back.
        if (requestCode == DentalAPI.GET_TERMS) {
            PrivacyTermsDialog dialog = new PrivacyTermsDialog();
            Bundle bundle = new Bundle();
            bundle.putString(PrivacyTermsDialog.CONTENT,
                    ((PdfFileAddressResult) parseResult).getFileName());
            dialog.setArguments(bundle);
            // The dialog is tagged with its class name when it is shown.
            dialog.show(getFragmentManager(), PrivacyTermsDialog.class.getName());
        } else if (requestCode == DentalAPI.SIGN_UP_REQUEST) {
            // The progress bar stays visible while the screen is popped off the back stack.
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onDataReceivedFail(int requestCode) {
        super.onDataReceivedFail(requestCode);
        if (requestCode == DentalAPI.SIGN_UP_REQUEST) {
            // Hiding the progress bar lets the user correct the fields and try again; the typed
            // text is kept.
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacyPolicyText:

                getBaseActivity().getApi().doGetTerms();

                break;
            case R.id.createAccountButton:
                View rootView = getView();
                String mail = ((EditText) rootView.findViewById(R.id.emailEditText)).getText().toString();
                String pass = ((EditText) rootView.findViewById(R.id.passwordEditText)).getText().toString();
                String gdc = ((EditText) rootView.findViewById(R.id.gdcEditText)).getText().toString();
                // Empty fields are checked before the e-mail format, so a form with an empty GDC
                // field gets the complete-all-fields warning whatever the e-mail holds.
                if (mail.length() != 0 && pass.length() != 0 && gdc.length() != 0) {
                    if (Utils.isEmailValid(mail)) {
                        // Progress stays visible until the sign-up succeeds or fails.
                        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        getBaseActivity().getApi().doSignUp(mail, pass, gdc);
                    } else {
                        showWarningMessage(R.string.invalid_email_warning);
                    }
                } else {
                    showWarningMessage(R.string.complete_all_fields_warning);
                }
                break;
        }
    }

    private void showWarningMessage(int stringID) {
        // Warnings are shown as toasts from string resources.
        getBaseActivity().showToastResource(stringID);
    }

}
