/*
 * Support contact screen: the send button reads the subject and message fields, hands them to
 * Utils.sendEmail addressed to the support e-mail resource, and then leaves the screen.
 */
package uk.org.pelvemex.dental.fragments;

import android.view.View;
import android.widget.EditText;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.utils.Utils;

public class ContactSupportFragment extends BaseFragment {


    @Override
    public int getLayoutID() {
        return R.layout.contact_support_layout;
    }


    @Override
    public int getFragmentTitleResource() {
        return R.string.support_fragment_title;
    }

    @Override
    public void initButtonClickListener(View view) {
        view.findViewById(R.id.contactSupportBut).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contactSupportBut:
                String subject = ((EditText) getView().findViewById(R.id.contactSubjectEditText)).getText().toString();
                String message = ((EditText) getView().findViewById(R.id.contactMessageEditText)).getText().toString();
                // The subject is the contact_support_subject string with the typed subject
                // appended directly, with no separator added.
                Utils.sendEmail(getActivity(), getBaseActivity().getString(R.string.contact_support_subject) + subject, message, getBaseActivity().getString(R.string.support_email));
                // The screen pops right after the e-mail is handed off and does not wait for it to
                // be sent.
                getFragmentManager().popBackStack();
                break;
        }
    }


}
