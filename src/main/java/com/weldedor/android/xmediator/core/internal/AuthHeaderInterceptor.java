/*
 * OkHttp interceptor that adds an "x3m-settings" header to every request it sees and then passes
 * the rebuilt request down the chain.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public final class AuthHeaderInterceptor implements Interceptor {
    public final boolean enabled;

    public AuthHeaderInterceptor(boolean enabled) {
        super();
        this.enabled = enabled;
    }

    @Override  // okhttp3.Interceptor
    @NotNull
    public final Response intercept(@NotNull okhttp3.Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // The value is "ok" when enabled and "error" otherwise, and addHeader appends, so an
        // existing header of the same name is kept alongside it.
        builder.addHeader("x3m-settings", (this.enabled ? "ok" : "error"));
        return chain.proceed(builder.build());
    }
}
