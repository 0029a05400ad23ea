/*
 * A settings screen whose radio tabs swap child fragments into settingsContainer. The tabs lead to
 * the login or logout form (chosen by the current login state), support, the Gdc form and the
 * password reminder. The Gdc tab needs the user to be logged in; otherwise it shows the login
 * dialog. LogOutFragment calls updateLogScreen after the login state changes, which relabels the
 * log tab and swaps the form.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;

public class SettingsFragment extends BaseFragment {

    public SettingsFragment() {

    }

    @Override
    public int getLayoutID() {
        return R.layout.settings_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.settings_fragment_title;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The container gets the log screen that matches the current login state before the base
        // setup runs and before the tabs' listener is attached.
        getBaseActivity().setFragmentIntoContainer(selectLogFragment(), R.id.settingsContainer, false, null);
        super.onViewCreated(view, savedInstanceState);
        initTabs(view);
    }

    private void initTabs(View view) {
        final RadioGroup tabs = (RadioGroup) view.findViewById(R.id.main_tab_group);
        TabCheckedListener listener = new TabCheckedListener();
        tabs.setOnCheckedChangeListener(listener);

    }

    @Override
    public boolean isRedirectToHomeOnFail() {
        return false;
    }

    private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // RadioGroup passes -1 when its selection is cleared, so that case changes nothing.
            if (checkedId > 0) {
                BaseFragment fragment = null;
                switch (checkedId) {
                    case R.id.settingsLogInBut: {
                        fragment = selectLogFragment();
                        break;
                    }
                    case R.id.settingsSupportBut: {
                        fragment = new SupportFragment();
                        break;
                    }
                    case R.id.settingsGCDBut: {
                        fragment = new GdcFragment();
                        break;
                    }
                    case R.id.settingsPasswordReminderBut: {
                        fragment = new PasswordReminderFragment();
                        break;
                    }
                }
                // Only the Gdc tab is gated. The other tabs switch whatever the login state, for
                // example the password reminder while logged out.
                if (checkedId != R.id.settingsGCDBut || getBaseActivity().isUserLoggedIn()) {
                    getBaseActivity().setFragmentIntoContainer(fragment, R.id.settingsContainer, false, null);
                } else {
                    getBaseActivity().showLogInDialog();
                }

            }

        }

        @Override
        public void onClick(View v) {

        }
    }

    public void updateLogScreen() {
        final boolean isUserLoggedIn = getBaseActivity().isUserLoggedIn();
        ((RadioButton)getView().findViewById(R.id.settingsLogInBut)).setText(
                isUserLoggedIn ? R.string.log_out_button : R.string.log_in_fragment_title);
        // The form is swapped only if the container now holds the login or logout form. If another
        // tab's screen is showing, only the tab label changes.
        if(isLogScreenVisible(LoginFragment.class.getName()) || isLogScreenVisible(LogOutFragment.class.getName())) {
            getBaseActivity().setFragmentIntoContainer(selectLogFragment(), R.id.settingsContainer, false, null);
        }
    }

    private BaseFragment getCurrentFragmentInSettingsContainer() {
        return getBaseActivity().getActiveFragment(R.id.settingsContainer);
    }

    private boolean isLogScreenVisible(String name) {
        // The test matches when the active child's tag equals the given class name.
        return getCurrentFragmentInSettingsContainer().getTag().equals(name);
    }

    /**
     * The choice uses the login state at the moment of the call: logged in gives LogOutFragment,
     * otherwise LoginFragment.
     */
    private BaseFragment selectLogFragment(){
        return getBaseActivity().isUserLoggedIn() ? new LogOutFragment() : new LoginFragment();
    }

}
