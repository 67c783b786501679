/*
 * Sends a bid request and maps the HTTP outcome to a CXResult: 200 is parsed into a BidResponse,
 * 204 means no fill, 4xx and other codes become network errors, and I/O or JSON exceptions become
 * matching error codes. On debuggable builds an override file, if present, takes the place of the
 * server. BidSignalsProvider builds the device fields for requests.
 */
package io.cloudx.sdk.internal.bid

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.CloudXHttpClient
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.httpclient.RetryStrategy
import io.cloudx.sdk.internal.httpclient.executeWithRetry
import io.cloudx.sdk.internal.httpclient.standardCloudXNoContentHandler
import io.cloudx.sdk.internal.httpclient.withPayloadVersionV3
import io.cloudx.sdk.internal.telemetry.EventTelemetryTracker
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import java.io.InterruptedIOException
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

/** Sends bid requests to the auction endpoint; a 204 there means no bid (no fill). */
internal class BidApi(
    appContext: Context,
    private val auctionEndpointUrl: String,
    private val bidHttpRequestTimeoutMillis: Long,
    private val bidHttpRequestMaxRetries: Int,
    private val eventTelemetryTracker: EventTelemetryTracker,
    private val bidResponseOverrideLoader: BidResponseOverrideLoader?,
) {
    private val httpClient = CloudXHttpClient.gzipInstance(appContext)

    /**
     * Runs on the IO context, because both the HTTP call and reading the override file block.
     */
    suspend fun invoke(appKey: String, bidRequest: JSONObject): CXResult<BidResponse> = withIOContext {
        // When an override file exists, no request is sent and the file's JSON is returned as the
        // response.
        bidResponseOverrideLoader?.load()?.let { return@withIOContext CXResult.Success(jsonToBidResponse(it)) }
        val request = Request.Builder()
            .url(auctionEndpointUrl)
            .withPayloadVersionV3()
            .header("Authorization", "Bearer $appKey")
            .post(bidRequest.toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        try {
            // Each attempt gets its own call timeout. With 2 retries and 1000 ms, for example, the
            // call can take up to 3 attempts of 1000 ms each. use closes the response after the
            // body is read.
            httpClient.executeWithRetry(request, RetryStrategy.Times(bidHttpRequestMaxRetries), bidHttpRequestTimeoutMillis).use { response ->
                val body = response.body?.string().orEmpty()
                // Codes that are not 200, 204 or 4xx, including other 2xx and 3xx codes, fall into
                // the server-error branch.
                when (response.code) {
                    200 -> CXResult.Success(jsonToBidResponse(body))
                    204 -> standardCloudXNoContentHandler<BidResponse>()(response, body)
                    in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${response.code}: $body")
                    else -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${response.code}: $body")
                }
            }
        } catch (e: InterruptedIOException) {
            // This catch has to come before the IOException catch because InterruptedIOException
            // is a subclass; a call timeout shows up as this type.
            CloudXErrorCode.NETWORK_TIMEOUT.toFailure(e.message, e)
        } catch (e: IOException) {
            CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
        } catch (e: JSONException) {
            // Reached when a 200 body is not valid JSON or is missing a bid's id or network.
            CloudXErrorCode.INTERNAL_ERROR.toFailure("Invalid bid response: ${e.message}", e)
        }
    }
}

/** A bid response a tester put on the device in place of the auction's answer (debug builds). */
internal class BidResponseOverrideLoader(private val file: java.io.File) {
    /**
     * Returns null when the file is missing or is not a regular file.
     */
    fun load(): String? = file.takeIf { it.isFile }?.readText()
}

internal object BidResponseOverrideLoaderFactory {
    fun create(context: Context): BidResponseOverrideLoader? =
        if (context.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            BidResponseOverrideLoader(java.io.File(context.noBackupFilesDir, "cloudx_bid_response_override.json"))
        } else {
            null
        }
}

/** The device signals every bid request carries. */
internal class BidSignalsProvider(private val appContext: Context) {
    /**
     * Builds a new object on every call, so callers may add to it. A null release or model string
     * becomes an empty string.
     */
    fun signals(): JSONObject = JSONObject()
        .put("bundle", appContext.packageName)
        .put("os", "android")
        .put("osVersion", android.os.Build.VERSION.RELEASE ?: "")
        .put("deviceModel", android.os.Build.MODEL ?: "")
}
