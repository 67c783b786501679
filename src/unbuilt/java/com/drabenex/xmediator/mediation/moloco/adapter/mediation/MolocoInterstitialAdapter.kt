/*
 * Wraps Moloco interstitial creation, loading and showing behind the InterstitialAdapter base
 * class. onLoad() asks Moloco to create an interstitial with the adapter itself as callback, so
 * the result returns through invoke() into onInterstitialCreateResult(). That method either
 * reports a creation failure or keeps the ad and loads it with the bid response. Readiness is read
 * from the kept ad, onShowed() shows it with a fresh listener, and onDestroy() destroys it; none
 * of these act on an ad until creation has succeeded.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.formatLoadError
import com.drabenex.xmediator.mediation.moloco.utils.molocoCategory
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdError.AdCreateError
import java.lang.ref.WeakReference

/**
 * Implements a function type so the instance can serve as the callback passed to
 * Moloco.createInterstitial.
 */
internal class MolocoInterstitialAdapter(
    private val loadParams: MolocoLoadParams,
    private val activityReference: WeakReference<Activity>,
) : InterstitialAdapter(), (InterstitialAd?, AdCreateError?) -> Unit {

    private var interstitialAd: InterstitialAd? = null

    /**
     * False while no ad has been created, and otherwise whatever isLoaded reports, so a created ad
     * whose load is pending or failed is not ready.
     */
    override fun isReady(): Boolean = interstitialAd?.isLoaded ?: false

    override fun onDestroy() {
        XMediatorLogger.debug(Category.molocoCategory) { Logs.destroyLogMessage() }
        interstitialAd?.destroy()
    }

    /**
     * Fails immediately with reason MISSING_ACTIVITY when the weak reference has been cleared,
     * without calling Moloco.
     */
    override fun onLoad() {
        XMediatorLogger.debug(Category.molocoCategory) { Logs.loadLogMessage() }
        val activity = activityReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(reason = "MISSING_ACTIVITY"))
        } else {
            Moloco.createInterstitial(
                MolocoAdapter.mediationInfo,
                loadParams.placement,
                null,
                this
            )
        }
    }

    /**
     * A new show listener is built on each call. If no ad was created, the null check skips
     * showing and no show callback ever fires.
     */
    override fun onShowed(activity: Activity) {
        XMediatorLogger.debug(Category.molocoCategory) { Logs.showLogMessage() }
        interstitialAd?.show(createShowListener())
    }

    override fun invoke(createdInterstitial: InterstitialAd?, error: AdCreateError?) {
        onInterstitialCreateResult(createdInterstitial, error)
    }

    /**
     * Both arguments null is still a failure, reported with code -100, reason UNKNOWN_ERROR and a
     * generic description. On success the ad is stored before its load starts, so isReady() and
     * onDestroy() can reach it while the load is pending.
     */
    internal fun onInterstitialCreateResult(createdInterstitial: InterstitialAd?, error: AdCreateError?) {
        if (createdInterstitial == null) {
            val errorCode = error?.errorCode ?:  -100
            val errorName = error?.name ?: "UNKNOWN_ERROR"
            val errorDescription = error?.description ?: "Moloco didn't return specific error"
            XMediatorLogger.info(Category.molocoCategory) { Logs.createFailureLogMessage(errorName, errorCode, errorDescription) }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = errorCode,
                    reason = errorName,
                    message = errorDescription,
                )
            )
        } else {
            interstitialAd = createdInterstitial
            createdInterstitial.load(loadParams.bidResponse, createAdLoadListener())
        }
    }

    /**
     * Load success is logged at info level and forwarded with a default AdapterLoadInfo. Failures
     * use the error type's ordinal as code, its name as reason and Moloco's description as
     * message.
     */
    private fun createAdLoadListener(): AdLoad.Listener {
        return object : AdLoad.Listener {
            override fun onAdLoadSuccess(ad: MolocoAd) {
                XMediatorLogger.info(Category.molocoCategory) { Logs.loadedLogMessage() }
                loadListener?.onLoaded(AdapterLoadInfo())
            }

            override fun onAdLoadFailed(adLoadError: MolocoAdError) {
                XMediatorLogger.info(Category.molocoCategory) { Logs.toLoadErrorLogMessage(adLoadError) }
                loadListener?.onFailedToLoad(
                    AdapterLoadError.RequestFailed(
                        code = adLoadError.errorType.ordinal,
                        reason = adLoadError.errorType.name,
                        message = adLoadError.description
                    )
                )
            }
        }
    }


    /**
     * Every Moloco show event is forwarded: success as onShowed, hidden as onDismissed, failure as
     * onFailedToShow with the ordinal code and name reason, and clicks as onClicked.
     */
    private fun createShowListener(): InterstitialAdShowListener {
        return object : InterstitialAdShowListener {
            override fun onAdHidden(ad: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory) { Logs.adHiddenLogMessage() }
                showListener?.onDismissed()
            }

            override fun onAdShowSuccess(ad: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory) { Logs.showSuccessLogMessage() }
                showListener?.onShowed()
            }

            override fun onAdShowFailed(adShowError: MolocoAdError) {
                XMediatorLogger.error(Category.molocoCategory) { Logs.toShowErrorLogMessage(adShowError) }
                showListener?.onFailedToShow(
                    AdapterShowError.ShowFailed(
                        code = adShowError.errorType.ordinal,
                        reason = adShowError.errorType.name
                    )
                )
            }

            override fun onAdClicked(ad: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory) { Logs.adClickedLogMessage() }
                showListener?.onClicked()
            }
        }
    }

    /**
     * Fixed log texts. Load and show errors share formatLoadError.
     */
    private object Logs {
        fun destroyLogMessage() = "Adapter destroy() called"

        fun createFailureLogMessage(name: String, code: Int, description: String) =
            "Failed to create interstitial: $name - code: $code - description: $description"

        fun loadLogMessage() = "Adapter load() called"

        fun toLoadErrorLogMessage(loadError: MolocoAdError) = formatLoadError(loadError)

        fun loadedLogMessage() = "onLoaded"

        fun adHiddenLogMessage() = "onAdHidden"

        fun toShowErrorLogMessage(loadError: MolocoAdError) = formatLoadError(loadError)

        fun showSuccessLogMessage() = "onAdShowSuccess"

        fun adClickedLogMessage() = "onAdClicked"

        fun showLogMessage() = "Adapter show() called"
    }
}
