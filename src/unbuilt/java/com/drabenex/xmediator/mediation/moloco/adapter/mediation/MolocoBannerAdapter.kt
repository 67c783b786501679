/*
 * Wraps Moloco banner creation and loading behind the mediation BannerAdapter contract. load()
 * picks a Moloco create call by banner size and passes the adapter itself as the creation
 * callback, so control comes back through invoke() into onBannerCreateResult(). A created banner
 * is kept in the banner field, loaded with the bid response, given a show listener and published
 * as view. Creation and load failures both reach loadListener as RequestFailed errors. destroy()
 * detaches the show listener and destroys whatever banner was kept.
 */
package com.drabenex.xmediator.mediation.moloco.adapter.mediation

import android.app.Activity
import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.moloco.entities.MolocoAdapter
import com.drabenex.xmediator.mediation.moloco.entities.MolocoLoadParams
import com.drabenex.xmediator.mediation.moloco.utils.formatLoadError
import com.drabenex.xmediator.mediation.moloco.utils.molocoCategory
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.BannerAdShowListener
import com.moloco.sdk.publisher.Moloco
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdError.AdCreateError
import java.lang.ref.WeakReference

/**
 * Implements a function type so the instance itself can be handed to the Moloco create calls as
 * their result callback.
 */
internal class MolocoBannerAdapter(
    private val loadParams: MolocoLoadParams,
    private val bannerSize: BannerSize,
    private val activityReference: WeakReference<Activity>,
) : BannerAdapter, (Banner?, AdCreateError?) -> Unit {

    /**
     * Set only once creation succeeds and stays null after a failed creation, so destroy() then
     * has nothing to release.
     */
    private var banner: Banner? = null

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = false

    override fun destroy() {
        XMediatorLogger.debug(Category.molocoCategory) { Logs.destroyLogMessage() }
        this.banner?.setAdShowListener(null)
        this.banner?.destroy()
    }

    /**
     * Entry point Moloco calls with either a created banner or a creation error.
     */
    override fun invoke(createdBanner: Banner?, error: AdCreateError?) {
        onBannerCreateResult(createdBanner, error)
    }

    /**
     * A null banner counts as failure even when error is also null; the fallbacks then give code
     * -100, reason UNKNOWN_ERROR and a generic description. Otherwise the banner is loaded first,
     * and only after that are the show listener attached and view set, so view becomes non-null as
     * soon as load is requested, before the load outcome is known.
     */
    internal fun onBannerCreateResult(createdBanner: Banner?, error: AdCreateError?) {
        if (createdBanner == null) {
            val errorCode = error?.errorCode ?: -100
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
            XMediatorLogger.debug(Category.molocoCategory) { Logs.bannerCreatedLogMessage() }
            // Stored before load so destroy() can reach the banner while its load is still
            // pending.
            banner = createdBanner
            createdBanner.load(loadParams.bidResponse, createAdLoadListener())
            banner?.setAdShowListener(createShowListener())
            this.view = banner
        }
    }

    /**
     * Needs only a live activity. A cleared weak reference fails at once with reason
     * MISSING_ACTIVITY, and no Moloco call is made.
     */
    override fun load() {
        XMediatorLogger.debug(Category.molocoCategory) { Logs.loadLogMessage() }
        val activity = activityReference.get()
        if (activity == null) {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    reason = "MISSING_ACTIVITY",
                )
            )
        } else {
            // Mrec and Tablet get their dedicated create calls; every other size falls through to
            // createBanner.
            if (bannerSize == BannerSize.Mrec) {
                Moloco.createMREC(
                    MolocoAdapter.mediationInfo,
                    loadParams.placement,
                    null,
                    this
                )
            } else if (bannerSize == BannerSize.Tablet) {
                Moloco.createBannerTablet(
                    MolocoAdapter.mediationInfo,
                    loadParams.placement,
                    null,
                    this
                )
            } else {
                Moloco.createBanner(
                    MolocoAdapter.mediationInfo,
                    loadParams.placement,
                    null,
                    this
                )
            }
        }
    }

    /**
     * Show success is only logged here and never forwarded. Hidden, failed and clicked events map
     * to onDismissed, onFailedToShow and onClicked.
     */
    private fun createShowListener(): BannerAdShowListener {
        return object : BannerAdShowListener {
            override fun onAdHidden(ad: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory) { Logs.adHiddenLogMessage() }
                showListener?.onDismissed()
            }

            override fun onAdShowSuccess(ad: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory) { Logs.adShowSuccessLogMessage() }
            }

            override fun onAdShowFailed(adShowError: MolocoAdError) {
                XMediatorLogger.error(Category.molocoCategory) { Logs.toShowErrorLogMessage(adShowError) }
                // The error type's enum ordinal becomes the code and its name the reason, so codes
                // follow the declaration order of Moloco's error enum; an error type at ordinal 2
                // is reported with code 2.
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
     * Each outcome of the Moloco load is forwarded to whatever loadListener is set when the
     * callback fires. Success carries a default AdapterLoadInfo, and failure also passes Moloco's
     * description as the message.
     */
    private fun createAdLoadListener(): AdLoad.Listener {
        return object : AdLoad.Listener {
            override fun onAdLoadSuccess(ad: MolocoAd) {
                XMediatorLogger.debug(Category.molocoCategory) { Logs.adLoadSuccessLogMessage() }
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
     * Holds the fixed log texts. Load and show errors are both formatted through formatLoadError.
     */
    private object Logs {
        fun destroyLogMessage() = "Adapter destroy() called"

        fun createFailureLogMessage(name: String, code: Int, description: String) =
            "Failed to create banner: $name - code: $code - description: $description"

        fun bannerCreatedLogMessage() = "Banner created successfully"

        fun loadLogMessage() = "Adapter load() called"

        fun toLoadErrorLogMessage(loadError: MolocoAdError) = formatLoadError(loadError)

        fun adLoadSuccessLogMessage() = "onAdLoadSuccess"

        fun adHiddenLogMessage() = "onAdHidden"

        fun toShowErrorLogMessage(loadError: MolocoAdError) = formatLoadError(loadError)

        fun adShowSuccessLogMessage() = "onAdShowSuccess"

        fun adClickedLogMessage() = "onAdClicked"

    }
}
