/*
 * A single-field text editor that serves several fields of another fragment. The target request
 * code picks the length limit, the title and whether the location menu appears. The starting text
 * comes from the arguments under NOTE_MODE_KEY. On save, the text goes into the activity's intent
 * under STRING_RESULT_KEY and is passed to the target fragment's onActivityResult with the success
 * code, and then the back stack is popped. In location mode, a find-me menu item starts a location
 * lookup whose listener fills the field with the place name it finds.
 */
package uk.org.pelvemex.dental.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.utils.location.DentalLocationManager;
import uk.org.pelvemex.dental.utils.location.LocationListener;

public class NoteFragment extends BaseFragment {

    public final static String NOTE_MODE_KEY = "currStringKey";
    private DentalLocationManager mLocationManager;
    private EditText noteEditText;
    /**
     * This text is read in onCreate but can only be applied in onViewCreated, because the EditText
     * does not exist until then.
     */
    private String currText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currText = bundle.getString(NOTE_MODE_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noteEditText = (EditText) view.findViewById(R.id.noteField);
        // The filter is set before the starting text. A LengthFilter also applies to setText, so
        // starting text longer than the limit is cut, for example 600 characters to 500 in notes
        // mode.
        setFilter();
        if (currText != null) {
            noteEditText.setText(currText);
        }
        // Only location mode asks for an options menu, and onCreateOptionsMenu checks the same
        // code again before inflating it.
        if (getTargetRequestCode() == AddCPDLogFragment.LOCATION_REQUEST_CODE) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * The limits are 50 characters for provider, 500 for notes and 250 for title. Location and any
     * other code get no length filter.
     */
    private void setFilter() {
        if (getTargetRequestCode() == AddCPDLogFragment.PROVIDER_REQUEST_CODE) {
            noteEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        } else if (getTargetRequestCode() == AddCPDLogFragment.NOTES_REQUEST_CODE){
            noteEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        } else if (getTargetRequestCode() == AddCPDLogFragment.TITLE_REQUEST_CODE){
            noteEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.note_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        // Any code that is not provider, notes or title, including the location code, gets the
        // location title.
        return getTargetRequestCode() == AddCPDLogFragment.PROVIDER_REQUEST_CODE ?
                R.string.provider_title :
                getTargetRequestCode() == AddCPDLogFragment.NOTES_REQUEST_CODE ?
                        R.string.notes_title :
                        getTargetRequestCode() == AddCPDLogFragment.TITLE_REQUEST_CODE ?
                                R.string.note_title_header :
                                R.string.location_title;
    }

    @Override
    public void initButtonClickListener(View view) {
        super.initButtonClickListener(view);
        view.findViewById(R.id.saveChangesButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.saveChangesButton:
                saveChanges();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getTargetRequestCode() == AddCPDLogFragment.LOCATION_REQUEST_CODE) {
            inflater.inflate(R.menu.location_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;
        if (item.getItemId() == R.id.find_me) {
            // The progress bar shown here is hidden again in onLocationNameUpdate, once a name
            // arrives.
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            requestLocation();
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    private void requestLocation() {
        // A lookup still running from an earlier press is stopped first.
        if (mLocationManager != null) {
            mLocationManager.stop();
        }
        mLocationManager = new DentalLocationManager();
        // init with the application context must run before start.
        mLocationManager.init(getActivity().getApplicationContext());
        mLocationManager.start(new NoteLocationListener());

    }

    private class NoteLocationListener implements LocationListener {

        @Override
        public void onStart() {
        }


        @Override
        public void onStop() {
        }

        @Override
        public void onLocationNameUpdate(String locationName) {
            // The screen may have been left while the lookup ran: there is no view to fill then.
            if (getView() == null) {
                // The lookup is stopped even when there is no view to fill, so it does not keep
                // running after the screen is gone.
                mLocationManager.stop();
                return;
            }
            noteEditText.setText(locationName);
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
            // Stopping after the first name means only one result ever fills the field.
            mLocationManager.stop();
        }

        @Override
        public void onLocationUpdate(Location loc) {

        }

        @Override
        public void onLocationError(Exception e) {
            mLocationManager.stop();
        }
    }

    private void saveChanges() {
        // With no target fragment, the text is dropped and the screen simply closes.
        if (getTargetFragment() != null) {
            // The activity's own intent carries the result, so the extra stays on that intent
            // after this returns.
            Intent intent = getActivity().getIntent();
            intent.putExtra(AddCPDLogFragment.STRING_RESULT_KEY, noteEditText.getText().toString());
            getTargetFragment().onActivityResult(getTargetRequestCode(),
                    AddCPDLogFragment.SUCCESS_RESULT_CODE, intent);
        }
        getFragmentManager().popBackStack();
    }

}
