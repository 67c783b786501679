/*
 * Parses the init server's JSON into a Config. jsonToConfig reads the top-level fields, and
 * toAdUnit turns each ad unit into either a plain AdUnit or the Interstitial subclass depending on
 * its format. A missing required key or a wrong type anywhere throws JSONException, and that whole
 * body becomes an INTERNAL_ERROR failure. ConfigRequest serializes what the SDK sends to the init
 * server.
 */
package io.cloudx.sdk.internal.config

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The SDK's configuration as the init server sends it; [rawJson] is the body it came in. */
internal data class Config(
    val auctionEndpointUrl: String,
    val adUnits: List<AdUnit>,
    val deviceConfig: DeviceConfig,
    val rawJson: String? = null,
    val metricsEndpointUrl: String? = null,
    val eventEndpoints: JSONObject? = null,
    val telemetryPayload: String = "",
    val neftaInitUrl: String? = null,
    val refreshIntervalSeconds: Long = 0L,
    val arbiterEndpointUrl: String? = null,
    val sdkAdRevenueEndpointUrl: String? = null,
) {
    data class DeviceConfig(val cachedInitEnabled: Boolean)

    /** An ad unit and its timings; interstitials have their own kind, the SDK looks them up by it. */
    open class AdUnit(
        val id: String,
        val name: String,
        val format: String,
        val bidResponseTimeoutMillis: Long,
        val bidRequestMaxRetries: Int,
        val adapterLoadTimeoutMillis: Long,
        val arbiterEnabled: Boolean,
        val postBidEnabled: Boolean,
    ) {
        /**
         * The format is always "INTERSTITIAL"; this subclass adds only the show confirmation
         * timeout.
         */
        class Interstitial(
            id: String, name: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
            adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
            val showConfirmationTimeoutMillis: Int,
        ) : AdUnit(id, name, "INTERSTITIAL", bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled)
    }
}

/** Reads the init server's body; a body without the auction endpoint is not a config. */
internal fun jsonToConfig(json: String): CXResult<Config> = try {
    val root = JSONObject(json)
    // A body without an adUnits array gives an empty list, not an error.
    val units = root.optJSONArray("adUnits") ?: JSONArray()
    // With no deviceConfig object, cached init is off.
    val device = root.optJSONObject("deviceConfig")
    CXResult.Success(
        Config(
            auctionEndpointUrl = root.getString("auctionEndpointUrl"),
            adUnits = (0 until units.length()).map { i ->
                val unit = units.getJSONObject(i)
                // A single bad unit throws and fails the whole config; no units are skipped.
                unit.toAdUnit()
            },
            deviceConfig = Config.DeviceConfig(cachedInitEnabled = device?.optBoolean("cachedInitEnabled") ?: false),
            metricsEndpointUrl = root.optString("metricsEndpointUrl").ifBlank { null },
            eventEndpoints = root.optJSONObject("eventEndpoints"),
            telemetryPayload = root.optString("telemetryPayload"),
            neftaInitUrl = root.optString("neftaInitUrl").ifBlank { null },
            refreshIntervalSeconds = root.optLong("refreshIntervalSeconds", 0L),
            arbiterEndpointUrl = root.optString("arbiterEndpointUrl").ifBlank { null },
            sdkAdRevenueEndpointUrl = root.optString("sdkAdRevenueEndpointUrl").ifBlank { null },
        )
    )
} catch (e: JSONException) {
    // Only JSONException is caught; optString plus ifBlank turns both a missing key and a blank
    // value into null.
    CloudXErrorCode.INTERNAL_ERROR.toFailure("Invalid config: ${e.message}", e)
}

/**
 * Requires id and format. When keys are absent, name falls back to the id, the bid timeout to 5000
 * ms, retries to 0, the adapter load timeout to 10000 ms, and both flags to false.
 */
private fun JSONObject.toAdUnit(): Config.AdUnit {
    val id = getString("id")
    val name = optString("name", id)
    val format = getString("format")
    val bidTimeout = optLong("bidResponseTimeoutMillis", 5_000L)
    val retries = optInt("bidRequestMaxRetries", 0)
    val loadTimeout = optLong("adapterLoadTimeoutMillis", 10_000L)
    val arbiter = optBoolean("arbiterEnabled")
    val postBid = optBoolean("postBidEnabled")
    // The comparison is exact and case-sensitive, so a lowercase "interstitial" gives a plain
    // AdUnit.
    return if (format == "INTERSTITIAL") {
        Config.AdUnit.Interstitial(
            id, name, bidTimeout, retries, loadTimeout, arbiter, postBid,
            optInt("showConfirmationTimeoutMillis", DEFAULT_FULLSCREEN_SHOW_CONFIRMATION_TIMEOUT_MS),
        )
    } else {
        Config.AdUnit(id, name, format, bidTimeout, retries, loadTimeout, arbiter, postBid)
    }
}

/** What the SDK tells the init server about itself and the app. */
internal data class ConfigRequest(
    val bundle: String,
    val sdkVersion: String,
    val pluginVersion: String?,
    val os: String,
    val osVersion: String,
    val deviceModel: String,
) {
    /**
     * A null plugin version is written as JSON null, so the key is always present.
     */
    fun toJson(): String = JSONObject()
        .put("bundle", bundle)
        .put("sdkVersion", sdkVersion)
        .put("pluginVersion", pluginVersion ?: JSONObject.NULL)
        .put("os", os)
        .put("osVersion", osVersion)
        .put("deviceModel", deviceModel)
        .toString()
}
