/*
 * Holds viewability settings that Gson fills through the @SerializedName keys, and converts them
 * into a ViewabilityConfig. toViewabilityConfig replaces each missing value with a default or with
 * a value derived from another field.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal class ViewabilityConfigDto {
    /**
     * The value stays 0 when the key is absent. It also serves as the fallback for both the view
     * and the close error thresholds.
     */
    @SerializedName("min_view_time")
    private var minViewTime: Long = 0

    @SerializedName("interval")
    private var interval: Long? = null

    @SerializedName("min_view_perc")
    private var minViewPerc: Float? = null

    @SerializedName("min_view_points")
    private var minViewPoints: Long? = null

    @SerializedName("use_network_callback")
    private var useNetworkCallback: Boolean? = null

    @SerializedName("view_error_threshold")
    private var viewErrorThreshold: Long? = null

    @SerializedName("close_error_threshold")
    private var closeErrorThreshold: Long? = null

    @SerializedName("iaf_delay_between_ads")
    private var iafDelayBetweenAds: Long? = null

    fun toViewabilityConfig(): ViewabilityConfig =
        ViewabilityConfig(
            minViewTime = minViewTime,
            interval = interval ?: ViewabilityConfig.Default.interval,
            minView = when {
                // When both keys are present, points win over percentage; when neither is present,
                // the default minView is used.
                minViewPoints != null -> ThresholdValue.Points(minViewPoints!!)
                minViewPerc != null -> ThresholdValue.Percentage(minViewPerc!!)
                else -> ViewabilityConfig.Default.minView
            },
            useNetworkCallback = useNetworkCallback ?: false,
            viewErrorThreshold = viewErrorThreshold ?: minViewTime,
            closeErrorThreshold = closeErrorThreshold ?: minViewTime,
            iafDelayBetweenAds = iafDelayBetweenAds,
        )
}
