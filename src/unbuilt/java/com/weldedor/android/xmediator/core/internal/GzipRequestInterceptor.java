/*
 * OkHttp interceptor that gzips outgoing request bodies while the request-body compression toggle
 * is on. Requests with no body, or that already carry a Content-Encoding header, pass through
 * unchanged. Otherwise the body is wrapped in GzipRequestBody, an info line is written, and the
 * request is rebuilt with Content-Encoding gzip and the same method. The int constructor picks
 * SecondaryLogSink, and the other two pick LoggerBridge.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.Level;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public final class GzipRequestInterceptor implements Interceptor {
    @NotNull
    public final LogSink logger;

    public GzipRequestInterceptor(int i) {
        logger = SecondaryLogSink.INSTANCE;
    }

    /**
     * contentLength may throw IOException. It is rethrown unchecked so that this message can be
     * built inside a Function0 lambda.
     */
    public static final String compressionMessage(RequestBody body, RequestBody compressed) {
        try {
            return "Request compressed: before " + body.contentLength() + " -> after " + compressed.contentLength();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    @NotNull
    public final Response intercept(@NotNull Interceptor.Chain chain) throws IOException {
        if (!XMediatorToggles.INSTANCE.isRequestBodyCompressionEnabled()) {
            return chain.proceed(chain.request());
        }

        Request request = chain.request();
        RequestBody body = request.body();
        // Skipping requests that already have a Content-Encoding avoids compressing a body twice
        // or overriding an encoding set earlier in the chain.
        if (body == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }
        RequestBody compressed = new GzipRequestBody(body);
        logger.write(Level.INFO, ApiCompressionCategory.apiCompression, () -> compressionMessage(body, compressed));
        Request newRequest = request
                .newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), compressed)
                .build();
        return chain.proceed(newRequest);
    }

    public GzipRequestInterceptor() {
        logger = LoggerBridge.INSTANCE;
    }

    public GzipRequestInterceptor(Object marker) {
        logger = LoggerBridge.INSTANCE;
    }

    // Rethrows a checked exception unchanged from inside the lazy log message
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
