/*
 * Supplies a layout holding one WebView and keeps that view in webView after the base class has
 * wired the buttons and sent the requests.
 */
package uk.org.pelvemex.dental.definitions;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.org.pelvemex.dental.R;

/**
 * A screen showing one web page; subclasses load their URL into webView.
 */
public abstract class WebViewFragment extends BaseFragment {

    protected WebView webView;

    @Override
    public int getLayoutID() {
        // The layout must contain a WebView with id webView for the lookup below.
        return R.layout.web_view_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned only after super.onViewCreated, which has already run performRequest, so a
        // subclass should load its page after calling super and not from performRequest.
        webView = (WebView) view.findViewById(R.id.webView);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
    }
}
