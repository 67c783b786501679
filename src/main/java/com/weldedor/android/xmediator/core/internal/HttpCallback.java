/*
 * Declares a callback for OkHttp calls: one method receives the response and another receives the
 * IOException, each with the request URL, plus a tag getter.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public interface HttpCallback {
    void onResponse(@NotNull Response response, @NotNull HttpUrl url);
    void onFailure(@NotNull IOException exception, @NotNull HttpUrl url);
    @NotNull
    String getTag();
}
