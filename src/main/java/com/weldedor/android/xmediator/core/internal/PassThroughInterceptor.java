package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * An [Interceptor] that simply passes the request through without modification.
 */
public final class PassThroughInterceptor implements Interceptor {

    /**
     * Proceeds with the untouched request and returns its response unaltered.
     */
    @Override
    @NotNull
    public final Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        // Throws NullPointerException at once on a null chain.
        chain.getClass();
        return chain.proceed(chain.request());
    }
}
