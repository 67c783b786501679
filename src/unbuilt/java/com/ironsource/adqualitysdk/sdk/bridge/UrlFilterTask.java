/*
 * Decides whether a loaded URL is passed on to BridgeCallback.forwardLoad, using the renderer's
 * reportEnabled flag and prefix list.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebView;

import java.util.Iterator;

public final class UrlFilterTask extends Task {

    public BridgeCallback owner;
    public WebView view;
    public String url;
    public boolean force;

    public UrlFilterTask(BridgeCallback callback, WebView view, String url, boolean skip) {
        owner = callback;
        this.view = view;
        this.url = url;
        force = skip;
    }

    // Forwards the load when no prefixes are configured or the URL matches one of them.
    @Override
    public final void doWork() {
        // While reporting is disabled, the URL is dropped with nothing forwarded.
        if (AdRenderer.isReportEnabled(owner.renderer)) {
            if (AdRenderer.getAllowedPrefixes(owner.renderer) != null && !AdRenderer.getAllowedPrefixes(owner.renderer).isEmpty()) {
                Iterator iter = AdRenderer.getAllowedPrefixes(owner.renderer).iterator();

                while (iter.hasNext()) {
                    String prefix = (String) iter.next();
                    if (url.startsWith(prefix)) {
                        BridgeCallback.forwardLoad(owner, view, url, force);
                        return;
                    }
                }

            } else {
                BridgeCallback.forwardLoad(owner, view, url, force);
            }
        }
    }
}
