/*
 * Simulates a fullscreen ad being shown in test mode. A call to show either reports a configured
 * failure at once, or waits an optional open delay, starts the test fullscreen activity and, in
 * develop mode, fires timed fake listener callbacks. Listeners are fetched through provider
 * lambdas at each callback rather than stored, so each callback reaches whichever listener the
 * provider returns at that moment. All coroutines run on the main dispatcher, and destroy cancels
 * every pending timer and drops the providers.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.fullscreen

import android.content.Context
import android.content.Intent
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TestFullScreenBehavior(
    loadParams: TestLoadParams,
    applicationContext: Context,
    getShowListener: () -> AdapterShowListener?,
    getRewardListener: () -> RewardListener?,
    adType: AdType
) {
    private val loadParams = loadParams
    private val context = applicationContext
    private val adType = adType
    /**
     * Nullable so destroy can drop the providers; every use goes through safe calls, so callbacks
     * reached afterwards do nothing.
     */
    private var showListenerProvider: (() -> AdapterShowListener?)? = getShowListener
    private var rewardListenerProvider: (() -> RewardListener?)? = getRewardListener
    /**
     * Read from the intent built in openActivity and stays null until then, in which case
     * closeFake skips finishing the activity.
     */
    private var sessionId: String? = null

    private val openTime = loadParams.openTime
    private val showTime = loadParams.showTime
    private val impressionTime = loadParams.impressionTime
    private val clickTime = loadParams.clickTime
    private val closeTime = loadParams.closeTime
    private val rewardTime = loadParams.rewardTime
    private val exceptionTime = loadParams.exceptionTime
    private val presentErrorCode = loadParams.presentErrorCode
    private val presentErrorName = loadParams.presentErrorName
    private val developMode = loadParams.developMode

    /**
     * Owned by this object; destroy cancels it, which stops every pending delay and fake callback.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    fun destroy() {
        scope.cancel()
        showListenerProvider = null
        rewardListenerProvider = null
    }

    fun show() {
        val presentErrorAdFormat = loadParams.presentErrorAdFormat
        // Failure needs a code or a non-blank name, plus a format filter that is empty or lists
        // this ad type after trimming and lowercasing. For example, the filter "Interstitial,
        // Rewarded" becomes ["interstitial","rewarded"], which matches an ad type value of
        // "REWARDED" but not one of "banner".
        val shouldTriggerFailure =
            (presentErrorCode != null || !presentErrorName.isNullOrBlank()) &&
                (
                    presentErrorAdFormat.isNullOrBlank() ||
                        presentErrorAdFormat
                            .split(",")
                            .map { it.trim().lowercase() }
                            .contains(adType.value.lowercase())
                    )

        if (shouldTriggerFailure) {
            showListenerProvider?.invoke()?.onFailedToShow(
                AdapterShowError.ShowFailed(presentErrorCode, presentErrorName)
            )
        } else {
            scope.launch {
                // A null open time means no wait.
                delay(openTime ?: 0)
                openActivity()
                if (developMode) {
                    // Each fake runs in its own child coroutine, so all timers count from the
                    // activity opening at the same time, not one after another. A fake whose time
                    // is null returns at once.
                    launch { impressionFake() }
                    launch { showFake() }
                    launch { clickFake() }
                    if (adType == AdType.REWARDED) {
                        launch { rewardFake() }
                    }
                    launch { closeFake() }
                    launch { exceptionFake() }
                }
            }
        }
    }

    private fun openActivity() {
        val li = showListenerProvider?.invoke()
        // Only rewarded ads pass a reward listener to the activity.
        val rl = if (adType == AdType.REWARDED) rewardListenerProvider?.invoke() else null

        val intent = TestFullscreenActivity.newTestFullscreenActivity(context, loadParams, li, rl)
        // Kept so the close timer can ask for this same session to be finished.
        sessionId = intent.getStringExtra("com.weldedor.extra.SESSION_ID")
        context.startActivity(intent)
    }

    private suspend fun clickFake() {
        clickTime?.also {
            delay(it)
            showListenerProvider?.invoke()?.onClicked()
        }
    }

    private suspend fun closeFake() {
        closeTime?.also {
            delay(it)
            showListenerProvider?.invoke()?.onDismissed()
            // The activity is finished only when a session id was read from the intent.
            sessionId?.let { sessionId -> TestFullscreenActivity.finishActivity(sessionId) }
        }
    }

    // Deliberately throws on the main thread to simulate a crash in test mode.
    private suspend fun exceptionFake() {
        exceptionTime?.also {
            delay(it)
            // The scope is already on Main, so this does not switch threads. The thrown exception
            // fails this child coroutine, which under structured concurrency cancels its sibling
            // timers and the scope's job.
            withContext(Dispatchers.Main) { throw Exception("Test Mode Fake exception") }
        }
    }

    private suspend fun impressionFake() {
        impressionTime?.also {
            delay(it)
            showListenerProvider?.invoke()?.onNetworkImpression()
        }
    }

    private suspend fun rewardFake() {
        rewardTime?.also {
            delay(it)
            // Reached only for rewarded ads, because show launches this fake only for that type.
            rewardListenerProvider?.invoke()?.onEarnReward()
        }
    }

    private suspend fun showFake() {
        showTime?.also {
            delay(it)
            showListenerProvider?.invoke()?.onShowed()
        }
    }
}
