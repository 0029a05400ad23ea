/*
 * Subclasses give a layout and a title and override only the empty hooks they need. The view is
 * inflated from getLayoutID, and once it exists the click wiring runs before the first request is
 * sent. OK on the connection-error message takes the user home unless the screen opts out through
 * isRedirectToHomeOnFail.
 */
package uk.org.pelvemex.dental.definitions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;

import uk.org.pelvemex.dental.MainActivity;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;

/**
 * Base of the app's screens. The view comes from getLayoutID(); once it is made, its buttons are
 * wired by initButtonClickListener and the screen's data is asked for by performRequest. Replies
 * reach onDataReceived and onDataReceivedFail through MainActivity.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Resource id of the screen's layout, inflated each time the view is made.
     */
    public abstract int getLayoutID();

    /**
     * The title shown in the action bar while this screen is on top.
     */
    public abstract int getFragmentTitleResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(getLayoutID(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before performRequest, so the listeners exist before any request for the screen
        // goes out.
        initButtonClickListener(view);
        performRequest();
    }

    /**
     * Sets this fragment as the click listener of the screen's buttons.
     */
    public void initButtonClickListener(View view) {
    }

    /**
     * Sends the requests the screen needs when its view is made.
     */
    public void performRequest() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Empty by default; a screen that sends requests overrides this to use the result.
     */
    public void onDataReceived(int requestCode, ParseResult parseResult, DataStoreKey key) {
    }

    public void onDataReceivedFail(int requestCode) {
    }

    /**
     * Whether OK on an error message for this screen returns to the home screen.
     */
    public boolean isRedirectToHomeOnFail() {
        // true by default, so every screen goes home after the error message unless it overrides
        // this.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: the error message's request code, OK rather than a cancel, and a
        // screen that allows the redirect.
        if (requestCode == MessageDialog.ON_CONNECTION_ERROR_REQUEST_CODE
                && resultCode == Activity.RESULT_OK && isRedirectToHomeOnFail()) {
            getBaseActivity().launchHomeFragment();
        }
    }

    public MainActivity getBaseActivity() {
        // getActivity gives null while the fragment is detached, and the cast throws if the host
        // is not a MainActivity.
        return (MainActivity) getActivity();
    }
}
