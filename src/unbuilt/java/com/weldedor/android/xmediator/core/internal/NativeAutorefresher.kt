/*
 * Keeps a native ad loading in the background and hands it to the presenter when the refresh timer
 * ticks. configure either starts a refresh timer plus a first load, or, when refresh is off or
 * left to the network SDK, does a single load if preloading is on. Loads run on an IO scope; a
 * failure makes the backoff timer schedule a fresh ad, and a success resets the backoff. A tick
 * sets pendingPresent, and presentIfReady hands the ad over only when it is both requested and
 * ready, then clears both.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.DefaultRefreshTimerFactory
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.UUID

class NativeAutorefresher(
    private val config: AdTypeLogContext,
    private val refreshTimerFactory: DefaultRefreshTimerFactory,
    private val backoffTimer: RetryBackoff,
    private val logger: AdTypeLogger,
    private val preloadEnabled: Boolean,
) {
    /**
     * Set by each timer tick and cleared only when an ad is handed over, so it stays true across
     * ticks until a ready ad exists.
     */
    private var pendingPresent: Boolean = false
    /**
     * The ad now loading or loaded; each retry replaces it, and it is set to null once presented.
     */
    private var nativeAd: NativeAd? = null
    var presenter: NativeAdPresenter? = null
    private var autorefreshTimer: TriggerTimer? = null

    private val clock = Clock()
    private val dispatchers = DispatcherProvider()
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        logger.log(Level.ERROR) { "Unexpected error: $throwable" }
    }
    /**
     * SupervisorJob keeps one failed launch from cancelling the others; uncaught errors reach
     * exceptionHandler and are only logged.
     */
    private val scope = CoroutineScope(SupervisorJob().plus(dispatchers.ioDispatcher()).plus(exceptionHandler))

    fun configure(
        autorefreshTime: AutoRefreshConfig,
        obstructionChecker: ObstructionChecker,
    ) {
        logger.log(Level.DEBUG) { describeConfigure(autorefreshTime) }
        when (autorefreshTime) {
            is AutoRefreshConfig.Enabled -> {
                autorefreshTimer = refreshTimerFactory.create(
                    coroutineContext = SupervisorJob().plus(dispatchers.defaultDispatcher()).plus(exceptionHandler),
                    name = "Native-Autorefresh",
                    cycleId = clock.cycleId,
                    inhibitFlows = obstructionChecker.isBeingShownFlow,
                ).apply {
                    // A timer that already finished fires the new trigger right away
                    val trigger: () -> Unit = { scope.onTimerElapsed() }
                    if (finished) { trigger() }
                    onTrigger = trigger
                    schedule(autorefreshTime.value)
                }
                nativeAd = NativeAd(UUID.randomUUID().toString(), config.name, config.logger, config.settings, config.state)
                // The first ad starts loading at once, alongside the timer countdown, and is not
                // presented until a tick.
                scope.loadAd(nativeAd!!)
            }

            AutoRefreshConfig.Disabled -> {
                // Disabled means that this adtype doesn't refresh
                autorefreshTimer = null

                if (preloadEnabled) {
                    logger.log(Level.DEBUG) { describeLoadTrigger() }

                    nativeAd = NativeAd(UUID.randomUUID().toString(), config.name, config.logger, config.settings, config.state)
                    scope.loadAd(nativeAd!!)
                }
            }

            // Handled the same as Disabled: no timer, and at most one preload.
            AutoRefreshConfig.AutorefreshNetworkSdk -> {
                autorefreshTimer = null

                if (preloadEnabled) {
                    logger.log(Level.DEBUG) { describeLoadTrigger() }

                    nativeAd = NativeAd(UUID.randomUUID().toString(), config.name, config.logger, config.settings, config.state)
                    scope.loadAd(nativeAd!!)
                }
            }
        }
    }

    private suspend fun presentIfReady() {
        val na = nativeAd
        // If the ad is still loading, the request stays pending and is checked again only on the
        // next tick, not when the load finishes.
        if (pendingPresent && na != null && na.isReady) {
            logger.log(Level.INFO) { describeRefresh() }

            pendingPresent = false
            // nativeAd is cleared before the handover, so the same ad is never presented twice;
            // with no presenter set, the ad is dropped.
            nativeAd = null
            presenter?.shouldPresentAd(na)
        }
    }

    private fun CoroutineScope.onTimerElapsed() {
        launch {
            // Read only for the log line; presentIfReady checks readiness again itself.
            val isReady = nativeAd?.isReady == true
            logger.log(Level.DEBUG) { describeTimerElapsed(isReady) }

            pendingPresent = true
            presentIfReady()
        }
    }

    private fun CoroutineScope.loadAd(nativeAd: NativeAd) {
        launch {
            logger.log(Level.DEBUG) { describeLoading(nativeAd) }

            when (val result = nativeAd.load()) {
                is Either.Success -> {
                    logger.log(Level.DEBUG) { describeLoadSuccess(nativeAd) }

                    // A success stops any pending retry and zeroes the backoff delay.
                    backoffTimer.retryTimer.cancel()
                    backoffTimer.currentDelay = 0L
                }
                is Either.Error -> {
                    logger.log(Level.DEBUG) { describeLoadFailure(nativeAd, result) }

                    // Each retry loads a fresh ad on the refresher's own scope
                    backoffTimer.scheduleRetry(ignore = true) {
                        // The retry ad replaces nativeAd before it loads, so a tick during the
                        // retry finds an ad that is not ready and leaves pendingPresent set.
                        val retryAd = NativeAd(UUID.randomUUID().toString(), config.name, config.logger, config.settings, config.state)
                        this@NativeAutorefresher.nativeAd = retryAd
                        scope.loadAd(retryAd)
                    }
                }
            }
        }
    }

    /**
     * Message builders called from the lambdas passed to logger.log.
     */
    private fun describeConfigure(autorefreshTime: AutoRefreshConfig) = "Configure autorefresh. { autorefreshTime: $autorefreshTime }"
    private fun describeLoadTrigger() = "Autoload."
    private fun describeLoading(nativeAd: NativeAd) = "Loading autorefresh. { na_id: ${nativeAd.uuid} }"
    private fun describeLoadSuccess(nativeAd: NativeAd) = "Load autorefresh success { na_id: ${nativeAd.uuid} }"
    private fun describeLoadFailure(nativeAd: NativeAd, result: Either.Error) = "Load autorefresh failure. { na_id: ${nativeAd.uuid}, error: ${result.error} }"
    private fun describeTimerElapsed(isReady: Boolean) = "Autorefresh timer elapsed. { isReady: $isReady }"
    private fun describeRefresh() = "Refreshing ad."
}
