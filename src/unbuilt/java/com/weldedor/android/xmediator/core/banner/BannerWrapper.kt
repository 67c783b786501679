/*
 * Wraps one Banner for a fixed placement id. init replaces the banner's listener so clicks, loads
 * and impressions go to the shared BannerEventNotifier tagged with placementId, and each load
 * result is kept. The view, the ready flag and adSpace read and write straight through to the
 * banner.
 */
package com.weldedor.android.xmediator.core.banner

import android.view.View
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult

internal class BannerWrapper(
    private val eventNotifier: BannerEventNotifier,
    private val placementId: String,
    private val banner: Banner,
) {
    init {
        banner.listener = object : Banner.Listener {
            override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult) { }

            override fun onClicked() {
                eventNotifier.onClicked(placementId)
            }

            override fun onLoaded(loadResult: LoadResult) {
                // Stored before the notifier launches its dispatch, so loadResult is already set
                // by the time listeners run.
                this@BannerWrapper.loadResult = loadResult
                eventNotifier.onLoaded(placementId, loadResult)
            }

            override fun onImpression(impressionData: ImpressionData) {
                eventNotifier.onImpression(placementId, impressionData)
            }
        }
    }

    val view: View
        get() = banner.view

    /**
     * Null until the first successful load; a failed load leaves the previous value in place.
     */
    var loadResult: LoadResult? = null
        private set

    val isReady: Boolean
        get() = banner.isReady

    var adSpace: String?
        set(value) {
            banner.adSpace = value
        }
        get() = banner.adSpace

    /**
     * The result comes back later through the listener installed in init, not from this call.
     */
    fun load() = banner.performLoad()
}
