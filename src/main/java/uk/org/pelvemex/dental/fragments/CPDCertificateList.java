/*
 * Shows the certificates for one year, each labelled with the topic and sub topic of its CPD log.
 * The year and the stored key of all CPD logs come from the year list screen, and onCreate loads
 * those logs at once. When the screen has no certificate key of its own it fetches the year's
 * certificates; the response key is kept, the joined list fills the grid, and onDetach deletes the
 * stored certificates. Returning to this screen rebuilds the list from the store through that key,
 * and tapping a certificate opens its details by id.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.ListResult;

import java.util.ArrayList;

import uk.org.pelvemex.dental.adapter.CertificateListAdapter;
import uk.org.pelvemex.dental.definitions.CertificateFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.certificate.BaseCertificate;
import uk.org.pelvemex.dental.network.model.certificate.CPDLog;
import uk.org.pelvemex.dental.network.model.certificate.YearCertificates;

public class CPDCertificateList extends CertificateFragment {
    private ArrayList<BaseCertificate> certificateResults = new ArrayList<BaseCertificate>();
    /**
     * Set only by the certificates response, so it is null on first creation and present when the
     * view is rebuilt later.
     */
    private DataStoreKey key;

    private int year;

    private ArrayList<CPDLog> allCpdLogs = new ArrayList<CPDLog>();
    /**
     * Belongs to the year list screen, which deletes it; this screen only reads it.
     */
    private DataStoreKey allCpdLogRecordsKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            year = bundle.getInt(CERTIFICATE_YEAR_KEY);
            allCpdLogRecordsKey = (DataStoreKey) bundle
                    .getSerializable(CERTIFICATE_DATA_STORE_KEY);
            ListResult logsResult = (ListResult) getBaseActivity().getDabataseSaveStrategy()
                    .load(allCpdLogRecordsKey);
            // Loaded in onCreate, before any certificates arrive, because initArrayData matches
            // against these logs.
            allCpdLogs.addAll((ArrayList<CPDLog>) logsResult.getValue());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On return to this screen the stored certificates replace the list, cleared first so rows
        // are not doubled.
        if (getCertificateDataStoreKey() != null) {
            ListResult listResult = (ListResult) getBaseActivity().getDabataseSaveStrategy()
                    .load(getCertificateDataStoreKey());
            certificateResults.clear();
            certificateResults
                    .addAll(initArrayData((ArrayList<YearCertificates>) listResult.getValue()));
        }
        super.onViewCreated(view, savedInstanceState);
        setUpViewComponents(view, certificateResults, new OnGridItemClick(),
                new CertificateListAdapter(getBaseActivity(), certificateResults));
    }

    @Override
    public void performRequest() {
        if (getCertificateDataStoreKey() == null) {
            getBaseActivity().getApi().doGetCertificatesByYear(year);
        }
    }

    @Override
    public void onDataReceived(int requestCode, ParseResult parseResult,
                               DataStoreKey dataStoreKey) {
        super.onDataReceived(requestCode, parseResult, dataStoreKey);
        if (requestCode == DentalAPI.CERTIFICATES_BY_YEAR_REQUEST) {
            this.key = dataStoreKey;
            final ListResult listResult = (ListResult) parseResult;
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Filled on the UI thread, where the grid reads the list.
                    certificateResults.addAll(initArrayData((ArrayList<YearCertificates>) listResult
                            .getValue()));
                    adapter.notifyDataSetChanged();
                    updateViewVisibility();
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getCertificateDataStoreKey() != null) {
            getBaseActivity().getDabataseSaveStrategy().deleteResults(getCertificateDataStoreKey());
        }
    }

    // Keeps the certificates that match a CPD log, filling in the log's topic and sub topic
    private ArrayList<BaseCertificate> initArrayData(ArrayList<YearCertificates> value) {
        // Loops over the logs with the certificates of the first YearCertificates entry only; the
        // break adds at most one certificate per log, and the result follows log order. With logs
        // 5 and 7 and certificates 7 and 9, only certificate 7 is kept, with log 7's topic and sub
        // topic. A certificate matched by two logs is added twice as one object, carrying the
        // second log's topics.
        ArrayList<BaseCertificate> allCertificates = new ArrayList<BaseCertificate>();
        for (CPDLog cpdLog : allCpdLogs) {
            for (BaseCertificate certificate :
                    value.get(0).getCertificates()) {
                if (cpdLog.getId() == (certificate.getId())) {
                    certificate.setTopic(cpdLog.getTopic());
                    certificate.setSubTopic(cpdLog.getSubTopic());
                    allCertificates.add(certificate);
                    break;
                }
            }
        }
        return allCertificates;
    }

    private class OnGridItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            bundle.putLong(CERTIFICATE_ID_KEY, ((BaseCertificate) grid.getItemAtPosition(position)).getId());

            getBaseActivity().setFragmentIntoContainer(new CertificateDetailsFragment(),
                    0, true, bundle);
        }
    }

    @Override
    public DataStoreKey getCertificateDataStoreKey() {
        return key;
    }
}
