/*
 * Gzips outgoing OkHttp request bodies above 860 bytes. The body is copied into a buffer,
 * compressed in memory, and sent as a rebuilt request that keeps the method and content type and
 * adds a Content-Encoding header.
 */
package com.pelmelix.m2sdk.network

import com.pelmelix.m2sdk.logger.M2SDKLogger
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

class GzipRequestInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()
        val originalBody = original.body

        // An unknown length of -1 also falls under the threshold, so such bodies are sent as they
        // are, and an existing Content-Encoding header keeps a body from being encoded twice.
        if (originalBody == null || original.header("Content-Encoding") != null || originalBody.contentLength() <= 860) {
            return chain.proceed(original)
        }

        val buffer = Buffer()
        originalBody.writeTo(buffer)

        val gzippedOut = ByteArrayOutputStream()
        // use closes the stream, which writes the gzip trailer before toByteArray reads the bytes.
        GZIPOutputStream(gzippedOut).use { gzip ->
            gzip.write(buffer.readByteArray())
        }

        val gzippedBytes = gzippedOut.toByteArray()

        val gzippedBody = gzippedBytes.toRequestBody(originalBody.contentType())

        val request = original.newBuilder()
            .header("Content-Encoding", "deflate")
            .method(original.method, gzippedBody)
            .build()

        M2SDKLogger.getLogger("TRANSMISSION").v("MNSIRepository", "NetworkFactory File  ${originalBody.contentLength()} to ${gzippedBody.contentLength()}")
        M2SDKLogger.getLogger("TRANSMISSION").v("NETWORK_LOGS", "TRANSMIT WIFI NetworkFactory File   ${originalBody.contentLength()} to ${gzippedBody.contentLength()}")
        return chain.proceed(request)
    }
}
