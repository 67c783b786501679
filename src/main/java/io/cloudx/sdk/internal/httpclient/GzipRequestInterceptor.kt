/*
 * Compresses outgoing OkHttp request bodies: intercept skips bodies already encoded, gzip
 * compresses the whole body into memory, and the rebuilt request sends it with matching
 * Content-Encoding and Content-Length headers.
 */
package io.cloudx.sdk.internal.httpclient

import kotlin.io.use
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Gzips request bodies before they're sent, unless the request already declares a
 * `Content-Encoding`.
 */
internal class GzipRequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val body = originalRequest.body
        // A missing body or an existing Content-Encoding passes through unchanged, so a body is
        // never compressed twice.
        if (body == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest)
        }

        val gzippedBody = body.gzip()
        val newRequest = originalRequest.newBuilder()
            .header("Content-Encoding", "gzip")
            .header("Content-Length", gzippedBody.contentLength().toString())
            .method(originalRequest.method, gzippedBody)
            .build()

        return chain.proceed(newRequest)
    }

    private fun RequestBody.gzip(): RequestBody {
        val buffer = Buffer()
        // Closing the sink through use writes the gzip trailer into buffer, so the size read
        // afterwards is complete.
        GzipSink(buffer).buffer().use { gzipSink ->
            writeTo(gzipSink)
        }

        val compressedSize = buffer.size
        return object : RequestBody() {
            override fun contentType() = this@gzip.contentType()
            override fun contentLength() = compressedSize
            override fun writeTo(sink: BufferedSink) {
                // Writing a clone leaves buffer intact, so each call to writeTo, such as on a
                // retry, sends the full bytes again.
                sink.writeAll(buffer.clone())
            }
        }
    }
}
