package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXError
import org.json.JSONObject

/** The error part of a metric: the error's code number and message. */
internal data class TelemetryError(val code: Int, val message: String?)

internal fun CloudXError.toTelemetryError(): TelemetryError = TelemetryError(code.code, message)

/** A measurement the SDK reports about itself. */
internal sealed class TelemetryMetric(val name: String) {
    /** How long initialisation took, and its error if it failed. */
    data class SdkInit(val durationMs: Long, val error: TelemetryError?) : TelemetryMetric("sdkInit")

    /** A publisher's load() call, from the call to its result. */
    data class MethodLoad(
        val durationMs: Long,
        val auctionContext: TelemetryAuctionContext?,
        val auctionPayload: String?,
        val error: TelemetryError?,
    ) : TelemetryMetric("methodLoad")

    /** A load() turned away because one is already running. */
    object LoadRejectedInflight : TelemetryMetric("loadRejectedInflight")

    /** A load() answered with the banner already loaded and not yet shown. */
    object LoadServedCached : TelemetryMetric("loadServedCached")

    /** How long one network took to give its bid request extras, its adapter's versions, and its error if it failed. */
    data class BidTokenCollection(
        val networkName: String,
        val durationMs: Long,
        val errorType: TelemetryError?,
        val adapterVersion: String?,
        val networkSdkVersion: String?,
        val minimumSdkVersion: String?,
        val apiVersion: Int?,
    ) : TelemetryMetric("bidTokenCollection")

    /** How long collecting the extras of all ready networks took. */
    data class BidTokenCollectionAll(val durationMs: Long, val adapterCount: Int) : TelemetryMetric("bidTokenCollectionAll")

    /** How long a banner refresh's load took. */
    data class BannerRefresh(val duration: kotlin.time.Duration) : TelemetryMetric("bannerRefresh")

    open fun toJson(): JSONObject = JSONObject().put("metric", name).also { json ->
        if (this is SdkInit) {
            json.put("durationMs", durationMs)
            error?.let { json.put("errorCode", it.code).put("errorMessage", it.message) }
        }
        if (this is MethodLoad) {
            json.put("durationMs", durationMs)
            auctionContext?.let { json.put("auctionId", it.auctionId) }
            error?.let { json.put("errorCode", it.code).put("errorMessage", it.message) }
        }
        if (this is BannerRefresh) json.put("durationMs", duration.inWholeMilliseconds)
        if (this is BidTokenCollection) {
            json.put("network", networkName).put("durationMs", durationMs)
                .put("adapterVersion", adapterVersion).put("networkSdkVersion", networkSdkVersion)
                .put("minimumSdkVersion", minimumSdkVersion).put("apiVersion", apiVersion)
            errorType?.let { json.put("errorCode", it.code).put("errorMessage", it.message) }
        }
        if (this is BidTokenCollectionAll) json.put("durationMs", durationMs).put("adapterCount", adapterCount)
    }
}

/**
 * Where metrics are sent. Metrics recorded before a tracker is attached (initialisation itself)
 * wait and go to the first tracker attached.
 */
internal class TelemetryMetricsCollector {
    private val pending = mutableListOf<TelemetryMetric>()
    private var tracker: MetricsTelemetryTracker? = null

    @Synchronized
    fun track(metric: TelemetryMetric) {
        tracker?.track(metric) ?: pending.add(metric)
    }

    @Synchronized
    fun attachTracker(tracker: MetricsTelemetryTracker) {
        this.tracker = tracker
        pending.forEach(tracker::track)
        pending.clear()
    }

    @Synchronized
    fun detachTracker() {
        tracker = null
    }

    companion object {
        val instance = TelemetryMetricsCollector()
    }
}
