/*
 * Builds a three-level archive browser (topic, then sub topic, then title) in which each level is
 * a new ArchiveFragment started with a mode, the keys picked so far and the key of the stored
 * archive list. The topic screen requests the archive when it has no stored key; onDataReceived
 * keeps the key, fills the nested map and refreshes the adapter. Deeper screens load the same
 * stored list in onViewCreated and rebuild the map before the adapter is made, then hand the
 * adapter the sub map for their level. Tapping a title asks for that item's PDF address and opens
 * the file when it arrives.
 */
package uk.org.pelvemex.dental.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldavik.network.api.DataStoreKey;
import com.caldavik.network.api.ParseResult;
import com.caldavik.network.api.core.ListResult;

import java.util.HashMap;
import java.util.List;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.adapter.ArchiveAdapter;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.network.DentalAPI;
import uk.org.pelvemex.dental.network.model.PdfFileAddressResult;
import uk.org.pelvemex.dental.network.model.archive.ArchiveResult;
import uk.org.pelvemex.dental.utils.Utils;
import uk.org.pelvemex.dental.widget.dialog.MessageDialog;

public class ArchiveFragment extends BaseFragment {
    public static final String ARCHIVE_MODE_EXTRA_KEY = "archiveMode";
    public static final String ARCHIVE_ITEM_KEY = "archiveItemKey";
    public static final String SUB_TOPIC_ARCHIVE_ITEM_KEY = "SubTopicarchiveItemKey";
    public static final String ARCHIVE_DATA_STORE_KEY = "archiveStoreKey";
    private ListView archiveList;
    /**
     * TOPIC is kept when the fragment is created without arguments.
     */
    private ArchiveModes currMode = ArchiveModes.TOPIC;

    /**
     * Topic name to sub topic name to title to item id; the same instance is cleared and refilled,
     * never replaced, because the adapter holds a reference to it or to one of its sub maps.
     */
    private HashMap<String, HashMap<String, HashMap<String, Long>>> map =
            new HashMap<String, HashMap<String, HashMap<String, Long>>>();
    private ArchiveAdapter adapter;
    private DataStoreKey archiveDataStoreKey;

    /**
     * Topic chosen on the topic screen; set for SUB_TOPIC and TITLE screens.
     */
    private String elementID = null;
    /**
     * Sub topic chosen on the sub topic screen; only TITLE screens get a non-null value.
     */
    private String subElementID = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            currMode = (ArchiveModes) bundle.getSerializable(ARCHIVE_MODE_EXTRA_KEY);
            archiveDataStoreKey = (DataStoreKey) bundle.getSerializable(ARCHIVE_DATA_STORE_KEY);
            elementID = bundle.getString(ARCHIVE_ITEM_KEY);
            subElementID = bundle.getString(SUB_TOPIC_ARCHIVE_ITEM_KEY);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The map is filled before super and setupViewComponents run, because getArchiveData looks
        // up elementID and subElementID in it and a SUB_TOPIC or TITLE screen would get a null sub
        // map from an empty one.
        if (archiveDataStoreKey != null) {
            ListResult listResult = (ListResult) getBaseActivity().getDabataseSaveStrategy()
                    .load(archiveDataStoreKey);
            initData((List<ArchiveResult>) listResult.getValue());
        }
        super.onViewCreated(view, savedInstanceState);
        setupViewComponents(view);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Deeper screens read the same stored list through the key they were given, so only the
        // topic screen removes it when it detaches.
        if (archiveDataStoreKey != null && currMode.equals(ArchiveModes.TOPIC)) {
            getBaseActivity().getDabataseSaveStrategy().deleteResults(archiveDataStoreKey);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.archive_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.archive_fragment_header;
    }

    @Override
    public void performRequest() {
        // Only a screen opened without a stored key fetches; in practice that is the first topic
        // screen, since every screen it opens gets the key from launchArchiveWithBundle.
        if (archiveDataStoreKey == null) {
            getBaseActivity().getApi().doGetArchive();
        }
    }

    @Override
    public void onDataReceived(int requestCode, ParseResult parseResult,
                               DataStoreKey dataStoreKey) {
        super.onDataReceived(requestCode, parseResult, dataStoreKey);
        // The archive is handled as the archive list and an item's PDF as a PDF address, matching
        // the casts below.
        if (requestCode == DentalAPI.ARCHIVE_REQUEST) {
            // Kept so launchArchiveWithBundle can pass it to deeper screens and onDetach can
            // delete the stored list.
            this.archiveDataStoreKey = dataStoreKey;
            final ListResult listResult = (ListResult) parseResult;
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // initData refills the same map object in place, so the adapter's existing
                    // reference sees the new entries once notified. Both run on the UI thread, so
                    // a layout never meets the map filled and the adapter's keys not yet copied.
                    initData((List<ArchiveResult>) listResult.getValue());
                    adapter.notifyDataSetChanged();
                    updateViewVisibility(true);
                }
            });

        } else if (requestCode == DentalAPI.ARCHIVE_ITEM_PDF_REQUEST) {
            final PdfFileAddressResult addressResult = (PdfFileAddressResult) parseResult;
            getBaseActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViewVisibility(true);
                    // The list was disabled when the title row was tapped; it is enabled again
                    // here, after the PDF has been handed off.
                    Utils.openPDF(getActivity(), addressResult.getFileName());
                    archiveList.setEnabled(true);
                }
            });
        }
    }

    private void setupViewComponents(View v) {
        // With a stored key the data is already in the map, so the list is shown and the progress
        // bar hidden at once; otherwise onDataReceived does this when the archive arrives.
        if (archiveDataStoreKey != null) {
            updateViewVisibility(true);
        }

        archiveList = (ListView) v.findViewById(R.id.archiveList);
        adapter = new ArchiveAdapter(getBaseActivity(), getArchiveData(), currMode,
                archiveDataStoreKey);
        archiveList.setAdapter(adapter);
        archiveList.setOnItemClickListener(new ItemClickListener());
    }

    private void updateViewVisibility(boolean flag) {
        // INVISIBLE, not GONE, keeps the list's place in the layout while the progress bar shows.
        getView().findViewById(R.id.archiveList).setVisibility(flag ? View.VISIBLE :
                View.INVISIBLE);
        getView().findViewById(R.id.progressBar).setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the map for the current level: the whole map for TOPIC, the topic's sub topics for
     * SUB_TOPIC, and the title to id map for TITLE. A key missing from the map gives null for
     * SUB_TOPIC and an exception for TITLE.
     */
    private HashMap<?, ?> getArchiveData() {
        HashMap<?, ?> list = null;

        switch (currMode) {
            case TOPIC:
                list = map;
                break;

            case SUB_TOPIC:
                list = map.get(elementID);
                break;

            case TITLE:
                list = map.get(elementID).get(subElementID);
                break;
        }

        return list;
    }

    // Builds the topic -> sub topic -> title -> item id hierarchy
    private void initData(List<ArchiveResult> resultList) {
        // Three passes so that every topic map exists before sub topics are added and every sub
        // topic map before titles are. Only the first entry of each topic, sub topic and title
        // list is used. A duplicate title under one sub topic keeps the last item's id: results
        // (A, X, T, 3) and (A, X, T, 8) leave A to X to T mapped to 8.
        map.clear();

        for (ArchiveResult result : resultList) {
            map.put(result.getItem().getTopic().get(0), new HashMap<String, HashMap<String, Long>>());
        }

        for (ArchiveResult result : resultList) {
            map.get(result.getItem().getTopic().get(0)).put(result.getItem().getSubTopic().get(0),
                    new HashMap<String, Long>());
        }

        for (ArchiveResult result : resultList) {
            map.get(result.getItem().getTopic().get(0)).get(result.getItem().getSubTopic().get(0))
                    .put(result.getItem().getTitle().get(0), result.getItem().getId());
        }

    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (currMode) {
                case TOPIC:
                    // On the topic screen the row item is a topic name, which becomes elementID of
                    // the new SUB_TOPIC screen.
                    launchArchiveWithBundle(ArchiveModes.SUB_TOPIC,
                            (String) archiveList.getItemAtPosition(position), null);
                    break;

                case SUB_TOPIC:
                    // The sub topic screen passes on its own topic together with the tapped sub
                    // topic, so the TITLE screen can look up both levels.
                    launchArchiveWithBundle(ArchiveModes.TITLE, elementID,
                            (String) archiveList.getItemAtPosition(position));

                    break;

                case TITLE:

                    // Rows here hold item ids. The list stays disabled until the PDF response,
                    // so repeated taps cannot fire more requests.
                    updateViewVisibility(false);
                    archiveList.setEnabled(false);
                    getBaseActivity().getApi().doGetArchiveItemPDFUrl(
                            (Long) archiveList.getItemAtPosition(position));
                    break;
            }
        }
    }

    /**
     * The same stored key is passed to every level, so deeper screens never fetch and read the
     * list the topic screen received.
     */
    private void launchArchiveWithBundle(ArchiveModes mode, String key, String subKey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARCHIVE_MODE_EXTRA_KEY, mode);
        bundle.putSerializable(ARCHIVE_DATA_STORE_KEY, archiveDataStoreKey);
        bundle.putString(ARCHIVE_ITEM_KEY, key);
        bundle.putString(SUB_TOPIC_ARCHIVE_ITEM_KEY, subKey);
        getBaseActivity().setFragmentIntoContainer(new ArchiveFragment(), 0, true, bundle);
    }

    public enum ArchiveModes {
        TOPIC, SUB_TOPIC, TITLE
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // An OK result from either message dialog sends the user to the home screen; other
            // codes and results do nothing.
            case MessageDialog.DIALOG_FRAGMENT_REQUEST_CODE:
            case MessageDialog.ON_CONNECTION_ERROR_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    getBaseActivity().launchHomeFragment();
                }
                break;
        }
    }
}
