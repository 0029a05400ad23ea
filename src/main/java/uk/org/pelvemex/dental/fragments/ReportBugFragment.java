/*
 * Shows a web page on the shared WebView screen. Once the activity exists, it loads the URL held
 * in a string resource, under its own title.
 */
package uk.org.pelvemex.dental.fragments;

import android.os.Bundle;

import uk.org.pelvemex.dental.R;
import uk.org.pelvemex.dental.definitions.WebViewFragment;

public class ReportBugFragment extends WebViewFragment {

    @Override
    public int getFragmentTitleResource() {
        return R.string.report_a_bug;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.loadUrl(getBaseActivity().getString(R.string.report_bug_url));
    }
}
