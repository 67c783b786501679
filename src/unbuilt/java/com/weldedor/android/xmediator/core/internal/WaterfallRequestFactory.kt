/*
 * Assembles an AdRequest from a waterfall's configuration, the instance nodes and optional
 * ad-space data. buildRequest takes a new id from the generator, resolves the autorefresh mode
 * through feature toggles and reads the impression timeout from the ad-space parameters. It then
 * calls populateExtras, which builds a reporting map from the confidence timeout, stored stats and
 * notify params. Both methods read stats from the store by waterfall name.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles

class WaterfallRequestFactory(val store: EarlyInitializer) {

    val cache: IdGenerator = UuidGenerator()

    suspend fun buildRequest(
        name: String,
        adType: AdType,
        waterfall: Waterfall,
        customProperties: CustomProperties,
        nodes: List<InstanceState>,
        adSpaceData: AdapterRequest?,
    ): AdRequest {
        val requestId = cache.getName()
        val waterfallId = waterfall.waterfallId
        val adExtras = populateExtras(
            waterfall = waterfall,
            waterfallName = name,
            adType = adType,
        )
        val stats = store.readStats(name)
        val notifyParams = waterfall.notifyParams
        val adSpaceAutoRefresh = adSpaceData?.autoRefresh

        // Feature flag:
        // - OFF: always use waterfall autorefresh.
        // - ON:
        //     * Toggle-based override (per network)
        //     * Network flag override (when toggle allows)
        //     * Fallback to waterfall config
        val autorefresh = when {
            !XMediatorToggles.isNetworkAutorefreshConfigurationEnabled -> {
                waterfall.autoRefresh
            }
            else -> {
                // Only the first AdDetails node decides the network; with no such node, adNetwork
                // is null and goes to the toggle check as such.
                val adNetwork = nodes.filterIsInstance<InstanceState.AdDetails>()
                    .firstOrNull()
                    ?.connection
                    ?.adNetwork

                when {
                    // The per-network toggle wins first, then the ad-space flag; for example,
                    // toggle off with autoRefresh true still gives AutorefreshNetworkSdk.
                    XMediatorToggles.autorefreshNetworkSdkEnabled(adNetwork) ->
                        AutorefreshMode.AutorefreshNetworkSdk
                    XMediatorToggles.isNetworkAutorefreshConfigurationEnabled &&
                        adSpaceAutoRefresh == true ->
                        AutorefreshMode.AutorefreshNetworkSdk
                    else ->
                        waterfall.autoRefresh
                }
            }
        }

        // The value is parsed via toString, so "1500" and 1500 both give 1500, while 1500.0 or a
        // missing parameter fall back to 50.
        val impressionTimeout: Long = adSpaceData
            ?.parameters
            ?.get("impression_timeout")
            ?.toString()
            ?.toLongOrNull()
            ?: 50

        val autoRefreshConfig = AutoRefreshConfig(
            waterfallAutorefresh = autorefresh,
            timeout = impressionTimeout
        )

        val timing = waterfall.timing
        val waterfallInfo = waterfall.waterfallInfo
        return AdRequest(
            requestId = requestId,
            waterfallName = name,
            waterfallId = waterfallId,
            instances = nodes,
            timing = timing,
            extras = adExtras,
            stats = stats,
            customProperties = customProperties,
            notifyParams = notifyParams,
            autoRefreshConfig = autoRefreshConfig,
            adType = adType,
            waterfallInfo = waterfallInfo,
            sequenceConfig = null,
        )
    }

    private suspend fun populateExtras(
        waterfall: Waterfall,
        waterfallName: String,
        adType: AdType,
    ): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>()
        // With extras disabled, the map stays empty, so no confidence timeout, stats or notify
        // params are added.
        if (!XMediatorToggles.isPopulateExtrasEnabled) {
            return map
        }

        // Long.MAX_VALUE is reported as -1 rather than as the raw maximum.
        waterfall.confidenceTimeout.let { confidenceTimeout ->
            val timeout = if (confidenceTimeout == Long.MAX_VALUE) {
                -1L
            } else {
                confidenceTimeout
            }

            map["waterfall_confidence_timeout"] = timeout
        }

        val btaData = store.readStats(waterfallName).toMap()
        // Keys are renamed by substring; "hist_cpm_last" becomes "bta_hist_cpm" and "cpm_last"
        // becomes "bta_cpm". If two keys map to the same name, the later one overwrites the
        // earlier.
        map += btaData.mapKeys { (key) ->
            when {
                key.contains("cpm_last") -> if (key.contains("hist_")) "bta_hist_cpm" else "bta_cpm"
                key.contains("impression_count") -> if (key.contains("hist_")) "bta_hist_count" else "bta_count"
                else -> key
            }
        }

        // Notify params are added last, so they overwrite any earlier key with the same name.
        waterfall.notifyParams?.let { notifyParams -> map += notifyParams }
        return map
    }
}
