/*
 * Exposes a Tappx banner through the BannerAdapter interface. Each load call creates a fresh
 * TappxBanner, maps the mediation BannerSize to a Tappx size and starts a request built from the
 * load params. Results arrive through a single listener object, which publishes the loaded view
 * and passes load, failure and click events to whatever loadListener and showListener are set at
 * that moment. destroy releases the banner, and a later load builds a new one.
 */
package com.drabenex.xmediator.mediation.tappx.mediation

import android.content.Context
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.tappx.entities.TappxLoadParams
import com.drabenex.xmediator.mediation.tappx.entities.createAdRequest
import com.drabenex.xmediator.mediation.tappx.utils.getLogCategory
import com.drabenex.xmediator.mediation.tappx.utils.shortUuid
import com.tappx.sdk.android.TappxAdError
import com.tappx.sdk.android.TappxBanner
import com.tappx.sdk.android.TappxBannerListener
import java.util.UUID

internal class TappxBannerAdapter(
    private val loadParams: TappxLoadParams,
    private val bannerSize: BannerSize,
    private val applicationContext: Context,
) : BannerAdapter {

    /**
     * Random for each instance, so log lines from several banners can be told apart by the short
     * form in logTag.
     */
    private val id: UUID = UUID.randomUUID()
    private val logTag: String = "Banner |${id.shortUuid()}|"
    private var banner: TappxBanner? = null

    override var view: View? = null
    override var networkImpressionAware = false

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null

    /**
     * Set the listeners before calling load, because callbacks read them only when they fire and
     * do nothing while they are null.
     */
    override fun load() {
        XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: load" }
        TappxBanner(applicationContext, loadParams.appKey).also {
            // All property initializers run during construction, so the listener declared further
            // down is already non-null here.
            it.setListener(listener)
            it.setAdSize(
                toAdSize(bannerSize),
            )
            it.loadAd(loadParams.createAdRequest(applicationContext))
        }.also {
            // Kept so that destroy can reach the banner, while view is set only once the load
            // succeeds.
            this.banner = it
        }
    }

    override fun destroy() {
        XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onDestroy" }
        banner?.destroy()
        banner = null
    }

    private val listener = object : TappxBannerListener {
        override fun onBannerLoaded(bannerView: TappxBanner) {
            // Auto refresh is switched off so the SDK does not load new ads into this view by
            // itself.
            bannerView.setEnableAutoRefresh(false)
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onLoad" }
            this@TappxBannerAdapter.view = bannerView
            loadListener?.onLoaded()
        }

        override fun onBannerLoadFailed(banner: TappxBanner?, error: TappxAdError) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onFailedToLoad $error" }
            // The SDK error is passed on by enum name and ordinal, so the third constant gives
            // adapterCode 2.
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = error.name, adapterCode = error.ordinal))
        }

        override fun onBannerClicked(banner: TappxBanner) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onClicked" }
            showListener?.onClicked()
        }

        override fun onBannerExpanded(banner: TappxBanner?) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onBannerExpanded" }
        }

        override fun onBannerCollapsed(banner: TappxBanner?) {
            XMediatorLogger.info(Category.getLogCategory()) { "${logTag}: onBannerCollapsed" }
        }
    }

    /**
     * Any size other than Phone, Mrec and Tablet falls back to the 320x50 phone banner.
     */
    private fun toAdSize(bannerSize: BannerSize): TappxBanner.AdSize {
        return when (bannerSize) {
            BannerSize.Phone -> TappxBanner.AdSize.BANNER_320x50
            BannerSize.Mrec -> TappxBanner.AdSize.BANNER_300x250
            BannerSize.Tablet -> TappxBanner.AdSize.BANNER_728x90
            else -> TappxBanner.AdSize.BANNER_320x50
        }
    }
}
