/*
 * Adapts a Unity banner view to the mediation banner contract. load builds the view from the
 * activity if the activity is still reachable, publishes it as view, then resolves load options
 * and loads the banner with them. The listener forwards load results and clicks. destroy cancels
 * any pending ad string fetch and drops the view, so a resolution that arrives later reports
 * DESTROYED_BEFORE_LOAD instead of loading.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.unity.utils.toLoggerCategory
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.lang.ref.WeakReference
import java.util.UUID

internal class UnityBannerAdapter(
    private val bannerSize: BannerSize,
    private val loadParams: UnityLoadParams,
    private val activityWeakReference: WeakReference<Activity>
) : BannerAdapter {
    /**
     * A fresh id for each adapter; the resolver sets it as the object id of the load options.
     */
    private val requestId = UUID.randomUUID().toString()
    private var bannerView: BannerView? = null
    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false

    private val optionsResolver = AdLoadOptionsResolver(
        AdStringServiceDefault(),
        loadParams,
        requestId
    )

    private fun toUnityBannerSize() = UnityBannerSize(
        bannerSize.width,
        bannerSize.height,
    )

    private val bannerListener = object : BannerView.Listener() {

        override fun onBannerLoaded(bannerAdView: BannerView) {
            XMediatorLogger.info(Category.toLoggerCategory()) { loadedMessage(bannerAdView) }
            loadListener?.onLoaded()
        }

        override fun onBannerClick(bannerAdView: BannerView?) {
            showListener?.onClicked()
        }

        override fun onBannerFailedToLoad(
            bannerAdView: BannerView?,
            errorInfo: BannerErrorInfo
        ) {
            XMediatorLogger.info(Category.toLoggerCategory()) { failedToLoadMessage(errorInfo) }
            // The code passed on is the enum position of Unity's banner error code.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorInfo.errorCode.ordinal,
                    errorInfo.errorMessage
                )
            )
        }

        // Shown events are ignored, so no onShowed reaches the show listener from this adapter.
        override fun onBannerShown(bannerAdView: BannerView?) = Unit

        private fun loadedMessage(view: BannerView) = "onBannerLoaded: placementId: ${view.placementId}"

        private fun failedToLoadMessage(info: BannerErrorInfo) =
            "onBannerFailedToLoad: ${info.errorMessage} "
    }

    /**
     * Cancelling first stops a pending fetch from delivering options, and nulling the view makes
     * any result that still arrives fail instead of loading.
     */
    override fun destroy() {
        optionsResolver.cancel()
        bannerView?.destroy()
        bannerView = null
    }

    override fun load() {
        // apply returns the activity or null, so the let below branches on whether the weak
        // reference was still set. When it was cleared, no view is created and load fails with
        // MISSING_ACTIVITY.
        activityWeakReference.get()?.apply {
            bannerView = BannerView(this, loadParams.placementId, toUnityBannerSize())
            bannerView!!.setListener(bannerListener)
            view = bannerView
        }.let { activity ->
            if (activity == null) {
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        null,
                        "MISSING_ACTIVITY"
                    )
                )
            } else {
                optionsResolver.resolve(::handleLoadResult)
            }
        }
    }

    /**
     * bannerView?.load yields null only when the view is gone, which the elvis turns into a
     * DESTROYED_BEFORE_LOAD failure; a successful call yields Unit and stops there.
     */
    private fun handleLoadResult(result: Either<AdapterLoadError, UnityAdsLoadOptions>) =
        when (result) {
            is Either.Error -> loadListener?.onFailedToLoad(result.error)
            is Either.Success -> bannerView?.load(result.value)
                ?: loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        null,
                        "DESTROYED_BEFORE_LOAD"
                    )
                )
        }
}
