/*
 * Implements the public app-open ad interface by delegating every call to a FullscreenAdManager
 * configured for the APP_OPEN format. That manager drives loading through the given AdLoader and
 * receives app-open wrapper events translated into generic fullscreen events. Listeners assigned
 * here are stored locally and also pushed into the manager.
 */
package io.cloudx.sdk.internal.ads.fullscreen.appopen

import android.app.Activity
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXAppOpenAd
import io.cloudx.sdk.CloudXAppOpenListener
import io.cloudx.sdk.internal.ads.AdLoader
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdEvent
import io.cloudx.sdk.internal.ads.fullscreen.FullscreenAdManager

internal class AppOpenManager(
    private val adUnitId: String,
    private val adLoader: AdLoader<AppOpenAdapterWrapper>,
    showConfirmationTimeoutMs: Long = FullscreenAdManager.SHOW_CONFIRMATION_TIMEOUT_MS,
) : CloudXAppOpenAd {

    /**
     * Built once per instance from the ad unit id, loader and show-confirmation timeout. The
     * mapper runs with the wrapper event as receiver and returns the matching FullscreenAdEvent,
     * copying the error out of Error events. Any other wrapper event maps to null.
     */
    val fullscreenAdManager =
        FullscreenAdManager<AppOpenAdapterWrapper, AppOpenAdapterWrapperEvent>(
            tag = "AppOpenManager",
            adUnitId = adUnitId,
            adFormat = CloudXAdFormat.APP_OPEN,
            adLoader = adLoader,
            eventFilterMapper = {
                when (this) {
                    AppOpenAdapterWrapperEvent.Show -> FullscreenAdEvent.Show
                    is AppOpenAdapterWrapperEvent.Click -> FullscreenAdEvent.Click
                    AppOpenAdapterWrapperEvent.Hide -> FullscreenAdEvent.Hide
                    AppOpenAdapterWrapperEvent.Impression -> FullscreenAdEvent.Impression
                    is AppOpenAdapterWrapperEvent.Error -> FullscreenAdEvent.Error(error)
                    else -> null
                }
            },
            showConfirmationTimeoutMs = showConfirmationTimeoutMs,
        )

    override fun isAdReady() = fullscreenAdManager.isAdReady()
    override fun load() = fullscreenAdManager.load()
    override fun setExtraParameter(key: String, value: Any?) =
        fullscreenAdManager.setExtraParameter(key, value)

    override fun show(activity: Activity, placement: String?, customData: String?) =
        fullscreenAdManager.show(activity, placement, customData)

    override fun destroy() = fullscreenAdManager.destroy()

    /**
     * The setter keeps the local field and the manager's listener in step, so assigning null
     * clears both.
     */
    override var listener: CloudXAppOpenListener? = null
        set(value) {
            field = value
            fullscreenAdManager.listener = value
        }

    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            fullscreenAdManager.revenueListener = value
        }
}
