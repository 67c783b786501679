package io.cloudx.sdk.internal.config

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.toFailure
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** The SDK's configuration as the init server sends it; [rawJson] is the body it came in. */
internal data class Config(
    val auctionEndpointUrl: String,
    val adUnits: Map<String, AdUnit>,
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

    /** An ad unit and its timings; each format has its own kind, the SDK looks them up by it. */
    sealed class AdUnit(
        val id: String,
        val name: String,
        val format: String,
        val bidResponseTimeoutMillis: Long,
        val bidRequestMaxRetries: Int,
        val adapterLoadTimeoutMillis: Long,
        val arbiterEnabled: Boolean,
        val postBidEnabled: Boolean,
    ) {
        sealed class AdView(
            id: String, name: String, format: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
            adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
        ) : AdUnit(id, name, format, bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled) {
            class Banner(
                id: String, name: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
                adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
            ) : AdView(id, name, "BANNER", bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled)

            class MREC(
                id: String, name: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
                adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
            ) : AdView(id, name, "MREC", bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled)
        }

        class Interstitial(
            id: String, name: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
            adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
            val showConfirmationTimeoutMillis: Int,
        ) : AdUnit(id, name, "INTERSTITIAL", bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled)

        /** A rewarded unit carries the reward its ads give. */
        class Rewarded(
            id: String, name: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
            adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
            val showConfirmationTimeoutMillis: Long,
            val reward: CloudXReward,
        ) : AdUnit(id, name, "REWARDED", bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled)

        class AppOpen(
            id: String, name: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
            adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
            val showConfirmationTimeoutMillis: Long,
        ) : AdUnit(id, name, "APP_OPEN", bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled)

        class Native(
            id: String, name: String, bidResponseTimeoutMillis: Long, bidRequestMaxRetries: Int,
            adapterLoadTimeoutMillis: Long, arbiterEnabled: Boolean, postBidEnabled: Boolean,
        ) : AdUnit(id, name, "NATIVE", bidResponseTimeoutMillis, bidRequestMaxRetries, adapterLoadTimeoutMillis, arbiterEnabled, postBidEnabled)
    }
}

/** Reads the init server's body; a body without the auction endpoint is not a config. */
internal fun jsonToConfig(json: String): CXResult<Config> = try {
    val root = JSONObject(json)
    val units = root.optJSONArray("adUnits") ?: JSONArray()
    val device = root.optJSONObject("deviceConfig")
    CXResult.Success(
        Config(
            auctionEndpointUrl = root.getString("auctionEndpointUrl"),
            adUnits = (0 until units.length()).mapNotNull { i ->
                val unit = units.getJSONObject(i)
                unit.toAdUnit()
            }.associateBy { it.id },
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
    CloudXErrorCode.INTERNAL_ERROR.toFailure("Invalid config: ${e.message}", e)
}

/** A unit of a format this SDK does not know is skipped. */
private fun JSONObject.toAdUnit(): Config.AdUnit? {
    val id = getString("id")
    val name = optString("name", id)
    val format = getString("format")
    val bidTimeout = optLong("bidResponseTimeoutMillis", 5_000L)
    val retries = optInt("bidRequestMaxRetries", 0)
    val loadTimeout = optLong("adapterLoadTimeoutMillis", 10_000L)
    val arbiter = optBoolean("arbiterEnabled")
    val postBid = optBoolean("postBidEnabled")
    return when (format) {
        "INTERSTITIAL" -> Config.AdUnit.Interstitial(
            id, name, bidTimeout, retries, loadTimeout, arbiter, postBid,
            optInt("showConfirmationTimeoutMillis", DEFAULT_FULLSCREEN_SHOW_CONFIRMATION_TIMEOUT_MS),
        )
        "REWARDED" -> {
            val reward = optJSONObject("reward")
            Config.AdUnit.Rewarded(
                id, name, bidTimeout, retries, loadTimeout, arbiter, postBid,
                optLong("showConfirmationTimeoutMillis", DEFAULT_FULLSCREEN_SHOW_CONFIRMATION_TIMEOUT_MS.toLong()),
                CloudXReward(reward?.optString("label").orEmpty(), reward?.optInt("amount") ?: 0),
            )
        }
        "APP_OPEN" -> Config.AdUnit.AppOpen(
            id, name, bidTimeout, retries, loadTimeout, arbiter, postBid,
            optLong("showConfirmationTimeoutMillis", DEFAULT_FULLSCREEN_SHOW_CONFIRMATION_TIMEOUT_MS.toLong()),
        )
        "NATIVE" -> Config.AdUnit.Native(id, name, bidTimeout, retries, loadTimeout, arbiter, postBid)
        "MREC" -> Config.AdUnit.AdView.MREC(id, name, bidTimeout, retries, loadTimeout, arbiter, postBid)
        "BANNER" -> Config.AdUnit.AdView.Banner(id, name, bidTimeout, retries, loadTimeout, arbiter, postBid)
        else -> null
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
    fun toJson(): String = JSONObject()
        .put("bundle", bundle)
        .put("sdkVersion", sdkVersion)
        .put("pluginVersion", pluginVersion ?: JSONObject.NULL)
        .put("os", os)
        .put("osVersion", osVersion)
        .put("deviceModel", deviceModel)
        .toString()
}
