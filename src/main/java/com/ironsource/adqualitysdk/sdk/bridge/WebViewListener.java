/*
 * Callbacks a WebView reports to: page start, page finish, load errors, and received titles.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

public interface WebViewListener {
    void onPageStarted(WebView webView, String url);

    void onPageFinished(WebView webView);

    void onReceivedError(WebView webView, String error, boolean mainFrame);

    void onReceivedTitle(WebView webView, String title, String url);
}
