package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * A [RequestBody] wrapper that compresses the delegate's content with gzip.
 * 
 * This implementation wraps the original [RequestBody] and intercepts the [writeTo] method
 * to compress the output using [GzipSink]. The [contentLength] is set to -1 since the
 * compressed size is unknown until the stream is fully read.
 * 
 * The wrapper preserves the [contentType] of the original body.
 * 
 * @property delegate The original [RequestBody] to wrap
 */
public final class GzipRequestBody extends RequestBody {

    public final RequestBody delegate;

    public GzipRequestBody(RequestBody delegate) {
        this.delegate = delegate;
    }

    @Override
    public final long contentLength() {
        // A length of -1 means unknown, so OkHttp sends the body chunked instead of with
        // Content-Length.
        return -1L;
    }

    @Override
    public final MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        sink.getClass();
        // The delegate writes into this buffer, and the compressed bytes flow to the real sink.
        BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
        delegate.writeTo(gzipSink);
        // Closing flushes the buffered data and writes the gzip trailer. Without it the body is
        // truncated.
        gzipSink.close();
    }
}
