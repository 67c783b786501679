/*
 * Redirects each outgoing OkHttp request to the scheme, host and port parsed from the callback's
 * tag, keeping the rest of the original URL. The call then proceeds through the chain, and the
 * callback hears of the outcome with the URL that was actually used. A successful response is
 * returned to the caller, and an IOException is reported before being thrown again.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

/**
 * OkHttp interceptor that rewrites the scheme, host and port of outgoing requests to the URL
 * supplied by the [HttpCallback] and reports each response or failure to it.
 */
public final class HostSwitchInterceptor implements Interceptor {

    @NotNull
    public final HttpCallback hostMonitor;

    public HostSwitchInterceptor(@NotNull HttpCallback hostMonitor) {
        this.hostMonitor = hostMonitor;
    }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request;

        chain.getClass();
        var originalRequest = chain.request();

        // The tag is parsed on every request, so a new tag takes effect on the next call; if it
        // does not parse, HttpUrl.parse gives null and the request keeps its original URL.
        var parsedTag = HttpUrl.Companion.parse(hostMonitor.getTag());
        HttpUrl httpUrl = null;
        if (parsedTag != null) {
            // Only scheme, host and port are replaced; path, query and fragment come from the
            // original request.
            httpUrl = originalRequest.url()
                .newBuilder()
                .scheme(parsedTag.scheme())
                .host(parsedTag.host())
                .port(parsedTag.port())
                .build();
        }

        if (httpUrl != null) {
            var newRequest = originalRequest.newBuilder().url(httpUrl).build();
            if (newRequest != null) {
                request = newRequest;
            } else {
                request = originalRequest;
            }
        } else {
            request = originalRequest;
        }

        try {
            var response = chain.proceed(request);
            // The URL passed is the rewritten one, not the original.
            hostMonitor.onResponse(response, request.url());
            return response;
        } catch (IOException e) {
            hostMonitor.onFailure(e, request.url());
            throw e;
        }
    }
}
