/*
 * Compresses outgoing request bodies with gzip. intercept passes requests with no body, or with a
 * Content-Encoding header already set, through untouched. For the rest, it hands the original body
 * to beforeCompression. It then wraps the body in a streaming gzip body and passes that through
 * forceContentLength, so the new request carries a fixed length. Finally it sets Content-Encoding:
 * gzip and proceeds.
 */
package io.vallelin.locs.interceptors

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * Interceptor to enable GZip compression of request bodies.
 * @param beforeCompression (RequestBody?) -> Unit, function invoked with the
 * [RequestBody] before compression.
 */
class GzipRequestInterceptor constructor(
        val beforeCompression: (body: RequestBody?) -> (Unit) = { }
) : Interceptor {

    /**
     * Forces [RequestBody.contentLength] while streaming content.
     */
    internal fun forceContentLength(body: RequestBody?): RequestBody {
        // The whole body is written into memory here, when the wrapper is built, so its size is
        // known before sending. Memory grows with the body size. A null body leaves the buffer
        // empty, giving length 0.
        val buffer = Buffer().apply {
            body?.writeTo(this)
        }

        return object : RequestBody() {
            override fun contentLength(): Long {
                return buffer.size
            }

            override fun contentType(): MediaType? {
                return body?.let { it.contentType() }
            }

            override fun writeTo(sink: BufferedSink) {
                // snapshot copies the buffered bytes without consuming them, so repeated writeTo
                // calls write identical bytes.
                sink.write(buffer.snapshot())
            }
        }
    }

    /**
     * Create instance of [RequestBody] which gzip-compresses the given body
     * @param body RequestBody
     * @return RequestBody
     */
    internal fun gzip(body: RequestBody?): RequestBody {

        return object : RequestBody() {
            override fun contentLength(): Long {
                // -1 marks the length as unknown, because the compressed size exists only after
                // the stream is written.
                return -1
            }

            override fun contentType(): MediaType? {
                return body?.let { it.contentType() }
            }

            override fun writeTo(sink: BufferedSink) {
                body?.let {
                    val sinkProxy = GzipSink(sink).buffer()
                    it.writeTo(sinkProxy)
                    // Closing the gzip sink writes the gzip trailer; without it the output is
                    // incomplete.
                    sinkProxy.close()
                }
            }
        }
    }

    /**
     * Intercept request for gzip compress.
     * @param chain Interceptor.Chain
     * @return Response
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        // Skipping requests that already declare an encoding avoids compressing a body twice.
        if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest)
        }

        val originalRequestBody = originalRequest.body

        // The callback sees the uncompressed body, once per compressed request.
        originalRequestBody.let(beforeCompression)

        // forceContentLength drains the gzip body immediately, so compression happens during
        // intercept, not while the request is sent.
        val compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method, forceContentLength(gzip(originalRequestBody)))
                .build()

        return chain.proceed(compressedRequest)
    }
}
