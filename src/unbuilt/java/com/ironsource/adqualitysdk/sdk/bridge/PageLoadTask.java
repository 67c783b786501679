/*
 * Second step of a page load: reads the view's original URL and the renderer's message data for
 * that view. It then posts a PageLoadReportTask with this task and those values through
 * TaskExecutor.runTask.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

public final class PageLoadTask extends Task {

    public final BridgeCallback owner;
    public final WebView view;
    public final String url;
    public final boolean force;

    public PageLoadTask(BridgeCallback renderer, WebView webView, String url, boolean skip) {
        owner = renderer;
        view = webView;
        this.url = url;
        force = skip;
    }

    @Override
    public final void doWork() {
        String originalUrl = view.getOriginalUrl();
        Object messageData = owner.renderer.buildMessageData(view);
        TaskExecutor.runTask(new PageLoadReportTask(this, originalUrl, messageData));
    }
}
