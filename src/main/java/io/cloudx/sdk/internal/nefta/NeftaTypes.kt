/*
 * Keeps Nefta session state and performs the Nefta init call. The repository reads and writes
 * NeftaState in its own preferences file. The request provider builds the JSON body and headers
 * from the app key and the stored nuid. The API posts them to the configured URL and returns the
 * nuid Nefta answers with.
 */
package io.cloudx.sdk.internal.nefta

import android.content.Context
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.httpclient.JSON_MEDIA_TYPE
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import io.cloudx.sdk.internal.util.withIOContext
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** The Nefta session counters, kept across app starts. */
internal data class NeftaState(
    val nuid: String? = null,
    val sessionId: Int = 0,
    val lastActiveTimestamp: Long = 0L,
    val lastSessionStartTimestamp: Long = 0L,
    val adOpportunityId: Int = 0,
)

/** Keeps [NeftaState] in the app's preferences. */
internal class CXNeftaStateRepository(context: Context) {
    private val prefs = context.getSharedPreferences("cloudx_nefta_state", Context.MODE_PRIVATE)

    /**
     * Once cancel() sets it, every later save() does nothing; reads still work.
     */
    @Volatile
    private var cancelled = false

    fun getState(): NeftaState = NeftaState(
        nuid = prefs.getString("nuid", null),
        sessionId = prefs.getInt("sessionId", 0),
        lastActiveTimestamp = prefs.getLong("lastActiveTimestamp", 0L),
        lastSessionStartTimestamp = prefs.getLong("lastSessionStartTimestamp", 0L),
        adOpportunityId = prefs.getInt("adOpportunityId", 0),
    )

    fun save(state: NeftaState) {
        if (cancelled) return
        prefs.edit()
            .putString("nuid", state.nuid)
            .putInt("sessionId", state.sessionId)
            .putLong("lastActiveTimestamp", state.lastActiveTimestamp)
            .putLong("lastSessionStartTimestamp", state.lastSessionStartTimestamp)
            .putInt("adOpportunityId", state.adOpportunityId)
            .apply()
    }

    fun cancel() {
        cancelled = true
    }
}

/** Builds the Nefta init request for the app. */
internal class CXNeftaRequestProvider(private val appId: String) {
    /**
     * The nuid header is left out while no nuid is known.
     */
    fun buildHeaders(nuid: String?): Map<String, String> =
        buildMap { put("X-Nefta-App", appId); nuid?.let { put("X-Nefta-Nuid", it) } }

    /**
     * A missing nuid is sent as JSON null rather than dropping the key.
     */
    fun buildInitRequest(nuid: String?, sessionId: Int): JSONObject =
        JSONObject().put("appId", appId).put("nuid", nuid ?: JSONObject.NULL).put("sessionId", sessionId)
}

/** Nefta's answer to init: the user id it keeps for this device. */
internal data class NeftaInitResponse(val nuid: String?)

/** Sends the Nefta init request to the endpoint the config names. */
internal class CXNeftaApi(private val httpClient: OkHttpClient, private val initUrl: String) {
    suspend fun init(request: JSONObject, headers: Map<String, String>): CXResult<NeftaInitResponse> = withIOContext {
        val builder = Request.Builder().url(initUrl).post(request.toString().toRequestBody(JSON_MEDIA_TYPE))
        // header() replaces any earlier value of the same name.
        headers.forEach { (name, value) -> builder.header(name, value) }
        try {
            httpClient.newCall(builder.build()).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body?.string().orEmpty()
                    // A body that is not JSON gives null through runCatching. A missing key, which
                    // optString returns as an empty string, also becomes null through ifBlank, so
                    // a success never carries a blank nuid.
                    CXResult.Success(NeftaInitResponse(runCatching { JSONObject(body).optString("nuid") }.getOrNull()?.ifBlank { null }))
                } else {
                    // Any status outside 2xx becomes a network error that carries the code, e.g.
                    // "HTTP 503".
                    CloudXErrorCode.NETWORK_ERROR.toFailure("HTTP ${response.code}")
                }
            }
        } catch (e: IOException) {
            // Only IOException is turned into a failure; other exceptions reach the caller.
            CloudXErrorCode.NETWORK_ERROR.toFailure(e.message, e)
        }
    }
}
