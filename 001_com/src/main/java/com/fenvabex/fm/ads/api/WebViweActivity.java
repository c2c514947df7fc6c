/*
 * Shows the landing page from the intent extra in a full-screen WebView with JavaScript on;
 * setting a WebViewClient keeps followed links inside this view.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告落地页：用WebView打开 extra "url_landing_page"
 */
public class WebViweActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url_landing_page"));
    }
}
