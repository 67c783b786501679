/*
 * Declares a source of WebView details returned as a key-to-value map. It needs an Application to
 * work with, which close releases.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface WebViewInfoSource {
    @NotNull
    Map<String, Object> collectInfo(@NotNull ConnectionInfoRequest connectionInfoRequest);

    void setApplication(@NotNull Application application);

    void close();
}
