package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.randomUUID
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** The config's URL for each kind of event; a kind without a URL is not sent. */
internal data class EventTelemetryEndpoints(
    val init: String? = null,
    val error: String? = null,
    val bidReq: String? = null,
    val loadSuccess: String? = null,
    val impression: String? = null,
    val click: String? = null,
    val loss: String? = null,
    val reward: String? = null,
    val adRevenue: String? = null,
    val gamAuctionResult: String? = null,
) {
    companion object {
        fun fromJson(json: JSONObject?): EventTelemetryEndpoints {
            fun url(key: String) = json?.optString(key)?.takeIf { it.isNotBlank() }
            return EventTelemetryEndpoints(
                url("init"), url("error"), url("bidReq"), url("loadSuccess"), url("impression"),
                url("click"), url("loss"), url("reward"), url("adRevenue"), url("gamAuctionResult"),
            )
        }
    }
}

/** Posts a batch of events to one endpoint as a JSON array. */
internal class EventTelemetryApi(private val httpClient: OkHttpClient) {
    suspend fun post(endpointUrl: String, payloads: List<JSONObject>): CXResult<Unit> = withIOContext {
        val request = Request.Builder()
            .url(endpointUrl)
            .post(JSONArray(payloads).toString().toRequestBody(JSON_MEDIA_TYPE))
            .build()
        try {
            httpClient.newCall(request).execute().use { response ->
                when (response.code) {
                    in 200..299 -> CXResult.Success(Unit)
                    in 400..499 -> CloudXErrorCode.NETWORK_CLIENT_ERROR.toFailure("HTTP ${response.code}")
                    else -> CloudXErrorCode.NETWORK_SERVER_ERROR.toFailure("HTTP ${response.code}")
                }
            }
        } catch (e: IOException) {
            CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
        }
    }
}

/** An event that could not be sent, kept to be sent again. */
internal data class PendingTelemetryEvent(val endpointUrl: String, val event: String)

/** One bid of an auction and what became of it. */
internal data class TelemetryBidOutcome(val bidPayload: String, val outcome: Outcome) {
    enum class Outcome(val wire: String) { SERVED("served"), LOST("lost"), FAILED("failed") }
}

/** The auction an event belongs to. */
internal data class TelemetryAuctionContext(val auctionId: String, val adUnitId: String, val adType: String) {
    fun toJson(): JSONObject = JSONObject().put("auctionId", auctionId).put("adUnitId", adUnitId).put("adType", adType)
}

/** Why a bid lost. */
internal enum class LossReason(val code: Int) { LOST_TO_HIGHER_BID(1), LOAD_FAILED(2), EXPIRED(3) }

/** The header every event starts with: its own id and when it happened. */
internal fun newTelemetryHeader(clientTrustedTimestamp: Long): JSONObject =
    JSONObject().put("eventId", randomUUID()).put("clientTimestamp", clientTrustedTimestamp)
