/*
 * Implements WebViewInfoSource by forwarding each of its three calls to a NetworkInfoProvider that
 * it creates and owns. Application setup, closing and info collection all reach that single
 * delegate.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates every call to a [NetworkInfoProvider].
 */
public final class DelegatingAnalytics implements WebViewInfoSource {

    /**
     * One provider per instance, created when the field is initialised, so each instance keeps its
     * own delegate state.
     */
    @NotNull
    public final WebViewInfoSource delegate = new NetworkInfoProvider();

    @Override
    public void setApplication(@NotNull Application app) {
        delegate.setApplication(app);
    }

    @Override
    public void close() {
        delegate.close();
    }

    @NotNull
    @Override
    public Map<String, Object> collectInfo(@NotNull ConnectionInfoRequest request) {
        // Fails fast on a null request before the delegate sees it.
        request.getClass();
        return delegate.collectInfo(request);
    }
}
