/*
 * Builds the home grid of tiles from a fixed table of destination fragments, turns that table into
 * display items through the host activity, and opens the matching fragment when a tile is tapped.
 * The table's keys serve directly as grid positions, so the order of the table and the order of
 * the adapter must agree. A user who is not logged in gets the login dialog for every tile except
 * settings.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.adapter.HomeScreenAdapter;
import uk.org.pelvemex.dental.definitions.BaseFragment;
import uk.org.pelvemex.dental.model.Data;
import uk.org.pelvemex.dental.model.MenuFragmentItem;

public class HomeFragment extends BaseFragment {

    /**
     * These ids double as grid positions. launchFragment and isSettingsClicked look an entry up by
     * the clicked position, so the ids must stay 0 to 5 with no gaps and in the same order as the
     * append calls.
     */
    private final static int QR_FRAGMENT_ID = 0;
    private final static int CPD_LOG_FRAGMENT_ID = 1;
    private final static int CPD_CERTIFICATES_FRAGMENT_ID = 2;
    private final static int ADD_CPD_LOG_FRAGMENT_ID = 3;
    private final static int ARCHIVE_FRAGMENT_ID = 4;
    private final static int SETTINGS_FRAGMENT_ID = 5;

    private ArrayList<Data> catList;

    /**
     * The anonymous subclass fills the table in an instance initializer, so the table is complete
     * as soon as the fragment is constructed. The keys ascend, so append keeps them sorted without
     * reordering.
     */
    private final SparseArray<MenuFragmentItem> homeMenuFragments = new SparseArray<MenuFragmentItem>() {

        {
            append(QR_FRAGMENT_ID, new MenuFragmentItem(QRScannerFragment.class, R.string.main_tab_qr_scan_title,
                    R.drawable.ic_nav2));
            append(CPD_LOG_FRAGMENT_ID, new MenuFragmentItem(CpdLogFragment.class,
                    R.string.cpd_log_fragment_title,
                    R.drawable.cat2));
            append(CPD_CERTIFICATES_FRAGMENT_ID, new MenuFragmentItem(CPDYearCertifList.class,
                    R.string.cpd_certificates_fragment_header, R.drawable.cat1));
            // Unlike the other entries, this one uses the five-argument constructor, with an extra
            // string resource and a true flag.
            append(ADD_CPD_LOG_FRAGMENT_ID, new MenuFragmentItem(AddCPDLogFragment.class,
                    R.string.add_cpd_log_home_header, R.string.add_cpd_log,
                    R.drawable.ic_nav2, true));
            append(ARCHIVE_FRAGMENT_ID, new MenuFragmentItem(ArchiveFragment.class,
                    R.string.archive_fragment_header, R.drawable.cat3));
            append(SETTINGS_FRAGMENT_ID, new MenuFragmentItem(SettingsFragment.class, R.string.settings_fragment_title,
                    R.drawable.cat4));
        }

    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is rebuilt each time the view is created, so returning to this screen does not
        // add the tiles a second time.
        catList = new ArrayList<Data>();
        catList.addAll(getBaseActivity().getDataItems(homeMenuFragments));

        final GridView table = (GridView) view.findViewById(R.id.grid);
        table.setAdapter(new HomeScreenAdapter(getActivity().getApplicationContext(), catList));
        table.setOnItemClickListener(new ItemGridViewClickListener());
    }
    @Override
    public int getLayoutID() {
        return R.layout.home_layout;
    }

    @Override
    public int getFragmentTitleResource() {
        return R.string.home_fragment_title;
    }


    private class ItemGridViewClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Settings stays open to users who are not logged in, so they can reach the login form
            // from there. Every other tile asks them to log in first.
            if (!getBaseActivity().isUserLoggedIn() &&
                    !isSettingsClicked(position)) {
                getBaseActivity().showLogInDialog();
            } else {
                getBaseActivity().launchFragment(homeMenuFragments, position, false);
            }
        }

        private boolean isSettingsClicked(int pos) {
            // The fragment class names are compared, so the test matches only the SettingsFragment
            // entry. The position must be one of the table's keys.
            return homeMenuFragments.get(pos).getFragmentClass().getName().
                    equals(SettingsFragment.class.getName());
        }
    }

}
