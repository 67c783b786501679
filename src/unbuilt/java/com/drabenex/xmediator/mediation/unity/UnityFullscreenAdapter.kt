/*
 * Adapts Unity's full-screen ads to the rewarded adapter contract. onLoad claims the instance's
 * request id in a registry shared by all instances, resolves load options, and calls UnityAds.load
 * unless the adapter was destroyed in the meantime. onShowed posts UnityAds.show to the main
 * thread with the same request id as object id, and the show listener turns a completed show into
 * a reward and every completion into a dismissal. The id is released on load failure and on
 * destroy, but stays held after a successful load.
 */
package com.drabenex.xmediator.mediation.unity

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.infrastructure.AdStringServiceDefault
import com.drabenex.xmediator.mediation.unity.utils.IdsInUse
import com.drabenex.xmediator.mediation.unity.utils.toLoggerCategory
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions
import com.unity3d.ads.UnityAdsShowOptions
import java.util.UUID

internal class UnityFullscreenAdapter(
    private val loadParams: UnityLoadParams,
) : RewardedAdapter() {
    /**
     * Set only by Unity's loaded callback and never reset, so once true it stays true for the
     * adapter's life.
     */
    private var loaded2: Boolean = false
    private val requestId = UUID.randomUUID().toString()

    /**
     * Written by onDestroy and read by handleLoadResult, which can run from the ad string fetch
     * callback; volatile makes the write visible across threads.
     */
    @Volatile
    private var destroyed = false
    override fun isReady() = loaded2

    private val optionsResolver = AdLoadOptionsResolver(
        AdStringServiceDefault(),
        loadParams,
        requestId,
    )

    private val unityLoadListener = object : IUnityAdsLoadListener {

        override fun onUnityAdsAdLoaded(placementId: String) {
            XMediatorLogger.info(Category.toLoggerCategory()) { loadedMessage(placementId) }
            loaded2 = true
            loadListener?.onLoaded()
        }

        override fun onUnityAdsFailedToLoad(
            placementId: String,
            error: UnityAds.UnityAdsLoadError,
            message: String
        ) {
            XMediatorLogger.info(Category.toLoggerCategory()) { failedToLoadMessage(placementId, error, message) }
            // Releases the claim so that this instance can call onLoad again.
            idsInUse.release(requestId)
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    null,
                    error.name
                )
            )
        }

        private fun loadedMessage(placementId: String): String =
            "onUnityAdsAdLoaded: $placementId"

        private fun failedToLoadMessage(
            placementId: String,
            error: UnityAds.UnityAdsLoadError,
            message: String,
        ) = "onUnityAdsFailedToLoad: $placementId - ${error.name} - $message"
    }
    private val unityShowListener = object : IUnityAdsShowListener {

        override fun onUnityAdsShowComplete(
            placementId: String,
            state: UnityAds.UnityAdsShowCompletionState
        ) {
            // Skipped or other non-completed states give no reward but still dismiss.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                rewardListener?.onEarnReward()
            }
            showListener?.onDismissed()
        }

        override fun onUnityAdsShowStart(placementId: String) {
            showListener?.onShowed()
        }

        override fun onUnityAdsShowClick(placementId: String) {
            showListener?.onClicked()
        }

        override fun onUnityAdsShowFailure(
            placementId: String,
            error: UnityAds.UnityAdsShowError,
            message: String
        ) {
            XMediatorLogger.warning(Category.toLoggerCategory()) { showFailureMessage(placementId, error, message) }
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    null,
                    error.name
                )
            )
        }

        private fun showFailureMessage(
            placementId: String,
            error: UnityAds.UnityAdsShowError,
            message: String,
        ) = "onUnityAdsShowFailure: $placementId - ${error.name} - $message"
    }

    private fun handleLoadResult(result: Either<AdapterLoadError, UnityAdsLoadOptions>) {
        when (result) {
            is Either.Error -> {
                // Resolution failures free the id just as Unity load failures do, so onLoad may be
                // retried.
                idsInUse.release(requestId)
                loadListener?.onFailedToLoad(result.error)
            }

            is Either.Success -> if (!destroyed) {
                // Reached only when not destroyed; a result arriving after onDestroy is dropped
                // with no listener callback.
                UnityAds.load(
                    loadParams.placementId,
                    result.value,
                    unityLoadListener
                )
            }
        }
    }

    override fun onDestroy() {
        destroyed = true
        optionsResolver.cancel()
        // Releases only when the registry holds this id for this instance, leaving any other
        // holder's claim alone.
        if (idsInUse.isRegisteredTo(requestId, this)) {
            idsInUse.release(requestId)
        }
    }

    override fun onLoad() {
        // Since the id is random per instance, this is true only when this adapter already called
        // onLoad and its claim is still held; for example, a second onLoad after a successful load
        // gets ALREADY_LOADED.
        if (idsInUse.isInUse(requestId)) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(null, "ALREADY_LOADED"))
        } else {
            idsInUse.register(requestId, this)
            optionsResolver.resolve(::handleLoadResult)
        }
    }

    /**
     * The object id matches the one the resolver put on the load options, tying the show to the
     * loaded request.
     */
    private fun createShowOptions() = UnityAdsShowOptions()
        .also { XMediatorLogger.info(Category.toLoggerCategory()) { createShowOptionsMessage() } }
        .apply { objectId = requestId }


    private fun createShowOptionsMessage() = "createAdShowOptions: $requestId"

    /**
     * Posting defers the show to the main looper, so it runs after onShowed returns even when
     * called on the main thread.
     */
    override fun onShowed(activity: Activity) {
        Handler(Looper.getMainLooper()).post {
            showAd(activity)
        }
    }

    private fun showAd(activity: Activity) {
        UnityAds.show(activity, loadParams.placementId, createShowOptions(), unityShowListener)
    }

    private companion object {
        // Request ids currently held by adapters, shared across instances
        private val idsInUse = IdsInUse<UnityFullscreenAdapter>()
    }
}
