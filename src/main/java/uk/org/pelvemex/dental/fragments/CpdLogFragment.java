/*
 * Lists the user's CPD log records, newest first. performRequest asks for the records; the answer
 * is appended to cpdLogs, sorted with cpdLogComparator, and the adapter, which is built on that
 * same list, is refreshed on the UI thread. Tapping a record opens AddCPDLogFragment with that
 * record in its arguments, and a delete answer replaces this screen with a fresh instance. The
 * stored result is deleted on detach.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.ListResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.adapter.CpdLogAdapter;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.utils.DateUtils;

public class CpdLogFragment extends BaseFragment {
    private ListView cpdLogList;
    private BaseAdapter adapter;
    /**
     * The adapter is built on this list object, so it is changed in place with clear and addAll
     * rather than replaced.
     */
    private ArrayList<CPDLog> cpdLogs = new ArrayList<>();
    private DataStoreKey key;
    public static final String CPD_LOG_RECORD_KEY = "cpdLogRecord";

    /**
     * Compares rhs with lhs, so later dates sort first. For example, a record dated in March comes
     * before one dated in January. A date that can't be parsed counts as the oldest.
     */
    public Comparator<CPDLog> cpdLogComparator = new Comparator<CPDLog>() {
        @Override
        public int compare(CPDLog lhs, CPDLog rhs) {
            Date dateLhs = new Date(Long.MIN_VALUE);
            Date dateRhs = new Date(Long.MIN_VALUE);
            try {
                dateLhs = DateUtils.getDateFromString(lhs.getDate());
            } catch (ParseException e) {
            }
            try {
                dateRhs = DateUtils.getDateFromString(rhs.getDate());
            } catch (ParseException e) {

            }
            // Two unparseable dates compare as 0, and Collections.sort is stable, so such records
            // keep the order they arrived in.
            return dateRhs.compareTo(dateLhs);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The records are appended with addAll. Clearing first stops a recreated view
        // from showing records twice.
        cpdLogs.clear();
        super.onViewCreated(view, savedInstanceState);
        setupViewComponents(view);
    }


    @Override
    public int getLayoutID() {
        return R.layout.cpd_log_layout;
    }


    @Override
    public int getFragmentTitleResource() {
        return R.string.cpd_log_fragment_title;
    }


    @Override
    public void performRequest() {
        super.performRequest();
        getBaseActivity().getApi().doCpdLogRecords();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (key != null) {
            getBaseActivity().getDabataseSaveStrategy().deleteResults(key);
        }
    }

    @Override
    public void onDataReceived(int requestCode, ParseResult parseResult, DataStoreKey key) {
        super.onDataReceived(requestCode, parseResult, key);

        // The records request carries the record list. Its key is kept both for deletion in
        // onDetach and as the loaded flag in updateViewVisibility. A deleted log reloads the screen
        // by swapping in a fresh CpdLogFragment.
        if (requestCode == DentalAPI.CPD_LOG_RECORDS_REQUEST) {
            this.key = key;
            ListResult result = (ListResult) parseResult;
            // The result value is cast without a check; each element is used as a CPDLog from here
            // on.
            cpdLogs.addAll((List) result.getValue());
            // Sorted before the UI is notified, so the adapter only ever shows the sorted order.
            Collections.sort(cpdLogs, cpdLogComparator);
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViewVisibility();
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (requestCode == DentalAPI.DELETE_CPD_LOG) {
            // Pops this screen and pushes a new one, whose own performRequest reloads the list
            // without the deleted record.
            getFragmentManager().popBackStack();
            getBaseActivity().setFragmentIntoContainer(new CpdLogFragment(), 0, true, null);
        }
    }

    /**
     * Shows the progress bar and blocks taps on the list; after a delete answer the whole screen
     * is replaced rather than re-enabled.
     */
    public void disableListView() {
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        cpdLogList.setClickable(false);
        cpdLogList.setEnabled(false);
    }

    private void updateViewVisibility() {
        // A non-null key means the records have loaded; until then the progress bar stays up.
        if (key != null) {
            getView().findViewById(R.id.cpdLogList).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    private void setupViewComponents(View v) {
        updateViewVisibility();
        cpdLogList = (ListView) v.findViewById(R.id.cpdLogList);
        adapter = new CpdLogAdapter(this, cpdLogs);
        cpdLogList.setAdapter(adapter);
        cpdLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The record is passed serialized; AddCPDLogFragment reads it under
                // CPD_LOG_RECORD_KEY.
                bundle.putSerializable(CPD_LOG_RECORD_KEY, (CPDLog) cpdLogList.getItemAtPosition(position));
                getBaseActivity().setFragmentIntoContainer(new AddCPDLogFragment(), 0, true, bundle);

            }
        });
    }

}
