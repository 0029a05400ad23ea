/*
 * Lists the distinct years of the user's CPD logs, newest first, and sends the certificate link
 * for a year by email or SMS. With no stored key it fetches all logs; the response key is kept,
 * the years are rebuilt from the logs and the grid refreshed, and the stored logs are deleted when
 * the screen detaches. Tapping a year opens CPDCertificateList with that year and the logs key, so
 * that screen reuses the logs instead of fetching them. A link response is formatted with the
 * adapter's selected year and sent on the channel the adapter holds.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.ListResult;
import com.caldavik.network.api.core.StringResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.adapter.CertificateYearListAdapter;
import uk.org.pelvemex.dental.definitions.CertificateFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.utils.DateUtils;
import uk.org.pelvemex.dental.utils.Utils;

public class CPDYearCertifList extends CertificateFragment {
    private ArrayList<String> certificateResults = new ArrayList<String>();
    /**
     * Null until the logs response arrives; once set, a rebuilt view reads the logs from the store
     * instead of fetching again.
     */
    private DataStoreKey key;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getCertificateDataStoreKey() != null) {
            ListResult listResult = (ListResult) getBaseActivity().getDabataseSaveStrategy()
                    .load(getCertificateDataStoreKey());
            // The year list is filled before super and setUpViewComponents run, so the adapter
            // starts with the stored years.
            setNewData((List<CPDLog>) listResult.getValue());
        }
        super.onViewCreated(view, savedInstanceState);
        setUpViewComponents(view, certificateResults, new OnGridItemClick(),
                new CertificateYearListAdapter(getBaseActivity(), certificateResults));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // CPDCertificateList screens read these logs through the same key, and only this screen
        // deletes them.
        if (getCertificateDataStoreKey() != null) {
            getBaseActivity().getDabataseSaveStrategy().deleteResults(getCertificateDataStoreKey());
        }
    }

    @Override
    public void performRequest() {
        if (getCertificateDataStoreKey() == null) {
            getBaseActivity().getApi().doGetCPDCertificates();
        }
    }

    @Override
    public void onDataReceived(int requestCode, ParseResult parseResult,
                               DataStoreKey dataStoreKey) {
        super.onDataReceived(requestCode, parseResult, dataStoreKey);
        // The logs request carries the log list. The link request carries a string that is sent
        // for the selected year.
        if (requestCode == DentalAPI.CPD_CERTIFICATES_REQUEST) {
            this.key = dataStoreKey;
            final ListResult listResult = (ListResult) parseResult;
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Filled on the UI thread, where the grid reads the list.
                    setNewData((List<CPDLog>) listResult.getValue());
                    adapter.notifyDataSetChanged();
                    updateViewVisibility();
                }
            });
        } else if (requestCode == DentalAPI.CERTIFICATES_BY_YEAR_URL_REQUEST) {
            StringResult result = (StringResult) parseResult;
            CertificateYearListAdapter adapter = (CertificateYearListAdapter) this.adapter;
            // The adapter's op key picks the channel, and keys other than SMS_KEY and EMAIL_KEY
            // send nothing.
            int opKey = adapter.getOpKey();
            // The text combines the year the adapter last selected with the link string from the
            // response.
            String messageText = String
                    .format(getString(R.string.send_year_certificate_text),
                            adapter.getSelectedYear(), result.getValue().toString());

            if (opKey == CertificateYearListAdapter.EMAIL_KEY) {
                Utils.sendEmail(getActivity(),
                        getString(R.string.cpd_certificates_fragment_header),
                        messageText, null);
            } else if (opKey == CertificateYearListAdapter.SMS_KEY) {
                Utils.sendSMS(getActivity(), messageText);
            }
            // The stored link is removed once the message has been handed off; the logs stay for
            // the year screens.
            getBaseActivity().getDabataseSaveStrategy().deleteResults(dataStoreKey);
        }
    }

    private class OnGridItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // Rows hold years as strings, so "2021" is parsed to 2021 for the certificate screen.
            bundle.putInt(CERTIFICATE_YEAR_KEY,
                    Integer.valueOf((String) grid.getItemAtPosition(position)));
            bundle.putSerializable(CERTIFICATE_DATA_STORE_KEY,
                    getCertificateDataStoreKey());
            getBaseActivity().setFragmentIntoContainer(new CPDCertificateList(),
                    0, true, bundle);
        }
    }

    /**
     * Replaces the contents of the same list object the adapter holds, then sorts it for display.
     */
    private void setNewData(List<CPDLog> results) {
        certificateResults.clear();
        certificateResults.addAll(initYearList(results));
        Collections.sort(certificateResults, certificateComparator);
    }

    private ArrayList<String> initYearList(List<CPDLog> value) {
        ArrayList<String> years = new ArrayList<String>();
        for (CPDLog log : value) {
            // When a log's date cannot be parsed the calendar keeps the current time, so that log
            // counts under the current year.
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(DateUtils.getDateFromString(log.getDate()));
            } catch (ParseException e) {
            }
            String year = Integer.toString(calendar.get(Calendar.YEAR));
            // Each year is kept once: logs dated 2021, 2019 and 2021 give "2021" and "2019".
            if (!years.contains(year)) {
                years.add(year);
            }
        }
        return years;
    }

    @Override
    public DataStoreKey getCertificateDataStoreKey() {
        return key;
    }

    // Sorts years newest first
    public Comparator<String> certificateComparator = new Comparator<String>() {
        @Override
        public int compare(String string1, String string2) {
            // Arguments are swapped for descending order; with four-digit years text order equals
            // number order, so "2021" sorts before "2019".
            return string2.compareTo(string1);
        }
    };
}
