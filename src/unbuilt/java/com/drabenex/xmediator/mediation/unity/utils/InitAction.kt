/*
 * Turns the callback-based Unity Ads initialization into a suspending call. initialize wraps the
 * work with wrapCallback, and initializeUnityAds starts UnityAds.initialize with the game id and
 * test flag. The listener built by initializationListener resumes the suspended caller with
 * success(Unit) when initialization completes, or with AdapterLoadError.Initialization when it
 * fails.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

internal class InitAction {

    /**
     * The current instance is passed along so the listener is built by this same InitAction, bound
     * to this call's continuation.
     */
    suspend fun initialize(applicationContext: Context, initParams: UnityInitParams) =
        wrapCallback { continuation: SafeContinuation<Either<AdapterLoadError, Unit>> ->
            initializeUnityAds(applicationContext, initParams, this, continuation)
        }

    private fun initializeUnityAds(
        context: Context,
        params: UnityInitParams,
        action: InitAction,
        continuation: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        UnityAds.initialize(
            context,
            params.gameId,
            params.isTest,
            action.initializationListener(continuation)
        )
        // Debug mode is set right after the initialize request rather than from the listener, so
        // the verbose flag is applied whether initialization later succeeds or fails.
        UnityAds.setDebugMode(params.isVerbose)
    }

    /**
     * Each call creates a new listener tied to one continuation, so every initialize call gets its
     * own result path.
     */
    fun initializationListener(continuation: SafeContinuation<Either<AdapterLoadError, Unit>>) =
        object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() {
                XMediatorLogger.info(Category.toLoggerCategory()) { initCompleteMessage() }
                continuation.resume(success(Unit))
            }

            override fun onInitializationFailed(
                initError: UnityAds.UnityAdsInitializationError,
                message: String
            ) {
                XMediatorLogger.error(Category.toLoggerCategory()) { initFailedMessage(initError, message) }
                // The SDK error code and message reach only the log; the caller receives the
                // generic Initialization error without them.
                continuation.resume(error(AdapterLoadError.Initialization))
            }

            private fun initCompleteMessage(): String = "initialization complete"

            private fun initFailedMessage(
                initError: UnityAds.UnityAdsInitializationError,
                message: String
            ): String = "initialization failed with error $initError -> $message"
        }
}
