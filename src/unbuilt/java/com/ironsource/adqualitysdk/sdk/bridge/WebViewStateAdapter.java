/*
 * Supplies the message data for a WebView as the root view that ViewUtils returns for it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

public final class WebViewStateAdapter extends WebViewBridge {
    @Override
    public final Object buildMessageData(WebView webView) {
        return ViewUtils.getRootView(webView);
    }
}
