/*
 * A base fragment for certificate grid screens with a fixed layout and title. A subclass hands its
 * adapter and click listener to setUpViewComponents, which binds them to the grid. Once the
 * subclass reports a data store key, the grid is shown and the progress bar hidden.
 */
package uk.org.pelvemex.dental.definitions;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.caldavik.network.api.DataStoreKey;

import java.util.ArrayList;

import uk.org.pelvemex.dental.R;

public abstract class CertificateFragment extends BaseFragment {

  /**
   * Public keys, presumably for passing certificate mode, year, store key and id between screens.
   */
  public static final String CPD_CERTIFICATE_MODE_EXTRA_KEY = "cpdCertifMode";
  public static final String CERTIFICATE_YEAR_KEY = "certificateYearItemKey";
  public static final String CERTIFICATE_DATA_STORE_KEY = "certificateStoreKey";
  public static final String CERTIFICATE_ID_KEY = "certificateIDKey";

  protected BaseAdapter adapter;

  protected GridView grid;

  @Override
  public int getLayoutID() {
    return R.layout.cpd_certificate_year_layout;
  }

  @Override
  public int getFragmentTitleResource() {
    return R.string.cpd_certificates_fragment_header;
  }

  public void setUpViewComponents(View view,
                                  ArrayList<?> list,
                                  AdapterView.OnItemClickListener listener,
                                  CertificateAdapter adapter) {

    // When a data store key exists, this uses getView(), so the fragment's view must already be
    // attached at this point.
    updateViewVisibility();
    grid = (GridView) view.findViewById(R.id.grid);
    this.adapter = adapter;
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(listener);

  }

  /**
   * With a null key nothing changes, and the layout keeps its initial visibility for the grid and
   * the progress bar.
   */
  public void updateViewVisibility() {
    if (getCertificateDataStoreKey() != null) {
      getView().findViewById(R.id.grid).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
  }

  public abstract DataStoreKey getCertificateDataStoreKey();
}
