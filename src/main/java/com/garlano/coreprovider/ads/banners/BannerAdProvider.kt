package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.view.View

/**
 * Interface for banner ad implementation.
 */
interface BannerAdProvider {
    /**
     * Load results are reported through the listener rather than returned.
     */
    fun load(
        activity: Activity,
        debugMode: Boolean?,
        customKeys: Pair<String, String>?,
        listener: BannerListener2
    )

    val placementId: String
    fun getBanner(): View?
    fun destroy()
}
