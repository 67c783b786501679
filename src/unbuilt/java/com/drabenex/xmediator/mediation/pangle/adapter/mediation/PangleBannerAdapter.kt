/*
 * Loads a Pangle banner sized from the mediation's BannerSize and exposes its view to the
 * mediation layer. load builds a request from loadParams.placementId and a PAGBannerSize. The load
 * listener either reports onFailedToLoad with the SDK's code and message, or reports onLoaded and
 * then attaches an interaction listener and stores the banner and its view. Clicks and dismissals
 * reach showListener, and destroy releases the stored banner and clears view.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

import android.view.View
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory

internal class PangleBannerAdapter(
    private val loadParams: PangleLoadParams,
    private val bannerSize: BannerSize
) : BannerAdapter {

    private val adTypeName = "Banner"

    /**
     * Set only by a successful load; if every load failed it stays null, and destroy then makes no
     * SDK call.
     */
    private var bannerAd: PAGBannerAd? = null

    override var view: View? = null
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false

    private fun createBannerSize(): PAGBannerSize =
        PAGBannerSize(bannerSize.width, bannerSize.height)

    override fun destroy() {
        XMediatorLogger.debug(Category.pangleCategory) { "$adTypeName: onDestroy" }
        bannerAd?.destroy()
        // After this, callers reading view get null instead of the destroyed banner's view.
        view = null
    }

    private fun createInteractionListener(): PAGBannerAdInteractionListener =
        object : PAGBannerAdInteractionListener {
            override fun onAdShowed() {
                // Impressions are only logged here; showListener is not told about them.
                XMediatorLogger.debug(Category.pangleCategory) { "$adTypeName: onAdShowed" }
            }

            override fun onAdClicked() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adTypeName: onAdClicked" }
                showListener?.onClicked()
            }

            override fun onAdDismissed() {
                XMediatorLogger.debug(Category.pangleCategory) { "$adTypeName: onAdDismissed" }
                showListener?.onDismissed()
            }
        }

    private fun createAdLoadListener(): PAGBannerAdLoadListener =
        object : PAGBannerAdLoadListener {
            override fun onAdLoaded(ad: PAGBannerAd) {
                XMediatorLogger.info(Category.pangleCategory) { "$adTypeName: onAdLoaded" }
                loadListener?.onLoaded()
                ad.apply {
                    setAdInteractionListener(createInteractionListener())
                    view = bannerView
                    bannerAd = ad
                }
            }

            override fun onError(code: Int, message: String?) {
                XMediatorLogger.warning(Category.pangleCategory) { "$adTypeName: load fail Code: $code Message: $message" }
                // Pangle's code and optional message are passed into RequestFailed unchanged.
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(adapterCode = code, reason = message)
                )
            }
        }

    override fun load() {
        XMediatorLogger.debug(Category.pangleCategory) { "$adTypeName: onLoad" }
        // Each call starts a new request with a new listener; bannerAd and view are replaced only
        // when that load succeeds.
        PAGBannerAd.loadAd(loadParams.placementId, PAGBannerRequest(createBannerSize()), createAdLoadListener())
    }
}
