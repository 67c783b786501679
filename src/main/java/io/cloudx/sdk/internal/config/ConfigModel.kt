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
) {
    data class DeviceConfig(val cachedInitEnabled: Boolean)

    data class AdUnit(val id: String, val name: String, val format: String)
}

/** Reads the init server's body; a body without the auction endpoint is not a config. */
internal fun jsonToConfig(json: String): CXResult<Config> = try {
    val root = JSONObject(json)
    val units = root.optJSONArray("adUnits") ?: JSONArray()
    val device = root.optJSONObject("deviceConfig")
    CXResult.Success(
        Config(
            auctionEndpointUrl = root.getString("auctionEndpointUrl"),
            adUnits = (0 until units.length()).map { i ->
                val unit = units.getJSONObject(i)
                Config.AdUnit(unit.getString("id"), unit.optString("name", unit.getString("id")), unit.getString("format"))
            },
            deviceConfig = Config.DeviceConfig(cachedInitEnabled = device?.optBoolean("cachedInitEnabled") ?: false),
            metricsEndpointUrl = root.optString("metricsEndpointUrl").ifBlank { null },
            eventEndpoints = root.optJSONObject("eventEndpoints"),
            telemetryPayload = root.optString("telemetryPayload"),
            neftaInitUrl = root.optString("neftaInitUrl").ifBlank { null },
            refreshIntervalSeconds = root.optLong("refreshIntervalSeconds", 0L),
        )
    )
} catch (e: JSONException) {
    CloudXErrorCode.INTERNAL_ERROR.toFailure("Invalid config: ${e.message}", e)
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
