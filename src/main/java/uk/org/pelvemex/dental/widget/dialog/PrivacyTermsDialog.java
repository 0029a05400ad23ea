/*
 * Displays a local HTML document in a WebView inside a dialog titled with the terms string. The
 * file path arrives in the arguments under CONTENT and is cached by the setArguments override.
 * onCreateView inflates and configures the WebView, and onActivityCreated runs after it and loads
 * the file, so the view already exists when loadUrl is called. Dismissing the dialog stops any
 * load still in progress.
 */
package uk.org.pelvemex.dental.widget.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.org.pelvemex.dental.R;

public class PrivacyTermsDialog extends DialogFragment {

    public final static String CONTENT = "content";

    private WebView webView = null;
    private String message;
    private static final String CODING = "utf-8";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.privacy_terms_dialog, container, false);
        webView = (WebView) v.findViewById(R.id.webView);
        getDialog().setTitle(getResources().getString(R.string.terms_text));
        initWebView(webView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.loadUrl("file://" + message);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView wv) {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        // Passing true also drops disk-cached files, so each opening reads the document afresh.
        wv.clearCache(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        wv.getSettings().setDefaultTextEncodingName(CODING);
        wv.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Setting a WebViewClient keeps link navigation inside this WebView; both overrides only defer
     * to the default behaviour.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        webView.stopLoading();
        super.onDismiss(dialog);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        this.message = args.getString(CONTENT);
    }
}
