package io.cloudx.sdk.internal.httpclient

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

/** The app key goes with every request to the CloudX servers as a bearer token. */
internal fun Request.Builder.withBearerAuth(appKey: String): Request.Builder = header("Authorization", "Bearer $appKey")

/** Marks the body as the third version of the SDK's payloads. */
internal fun Request.Builder.withPayloadVersionV3(): Request.Builder = header("X-CloudX-Payload-Version", "3")

/** How often a failed request is sent again. */
internal sealed class RetryStrategy(val maxRetries: Int) {
    object None : RetryStrategy(0)
    class Times(maxRetries: Int) : RetryStrategy(maxRetries)
}

/**
 * Sends [request] within [timeoutMs] for the whole call, again on an IOException as often as
 * [strategy] allows; the last failure is thrown.
 */
internal fun OkHttpClient.executeWithRetry(request: Request, strategy: RetryStrategy, timeoutMs: Long): Response {
    var attempt = 0
    while (true) {
        val call = newCall(request)
        call.timeout().timeout(timeoutMs, TimeUnit.MILLISECONDS)
        try {
            return call.execute()
        } catch (e: IOException) {
            if (attempt >= strategy.maxRetries) throw e
            attempt++
        }
    }
}

/** A 204 from a CloudX server: there is nothing for this request. */
internal fun <T> standardCloudXNoContentHandler(): (Response, String) -> CXResult<T> = { response, _ ->
    CloudXErrorCode.NO_FILL.toFailure("HTTP ${response.code}: no content")
}
