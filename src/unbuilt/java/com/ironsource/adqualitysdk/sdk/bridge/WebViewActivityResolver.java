/*
 * Supplies, as a WebView's message data, the Activity that ViewUtils.findActivity finds behind
 * that view, or null when none is found.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

public final class WebViewActivityResolver extends WebViewBridge {

    @Override
    public final Object buildMessageData(WebView webView) {
        return ViewUtils.findActivity(webView);
    }
}
