/*
 * Builds a fragment whose whole view is a WebView created in code, with no layout inflated, and
 * loads one fixed page into it each time the view is made.
 */
package com.qualanex.aifileviewer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the vendor's site, the page the list's "other apps" menu opens, inside AppPageActivity.
 */
public class AppSitePage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        // With a plain WebViewClient set, links tapped on the page open inside this WebView
        // instead of being handed to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("http://vendor-portal.example/?m=1");
        return webView;
    }
}
