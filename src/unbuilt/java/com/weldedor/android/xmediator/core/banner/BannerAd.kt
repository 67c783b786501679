/*
 * Runs one loaded banner from being shown to being torn down. start marks the ad ready, reports
 * the load to the banner listener, attaches a show listener, starts show timing on adNotifier,
 * schedules expiration and starts impression detection; destroy undoes these steps and decides
 * whether the adapter itself is destroyed. A toggle picks one of two impression paths: an
 * impression notifier built by impressionNotifierFactory, or impressionTracker, whose results
 * arrive in onImpressionResult. Both paths go through clearImpressionTracking before they start
 * and again on destroy, so an earlier tracking is torn down before a new one begins.
 */
package com.weldedor.android.xmediator.core.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.api.useImpressionCallback
import com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.getMediationKey
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.AdShowTracker
import com.weldedor.android.xmediator.core.internal.AdWrapper
import com.weldedor.android.xmediator.core.internal.AdapterFactory2
import com.weldedor.android.xmediator.core.internal.AdLoaderFactory
import com.weldedor.android.xmediator.core.internal.AdNotifierProvider
import com.weldedor.android.xmediator.core.internal.AnalyticsEventRouter
import com.weldedor.android.xmediator.core.internal.AutoRefreshConfig
import com.weldedor.android.xmediator.core.internal.AutorefreshLoadListener
import com.weldedor.android.xmediator.core.internal.BannerShowListener
import com.weldedor.android.xmediator.core.internal.Dependencies
import com.weldedor.android.xmediator.core.internal.ExpirationService2
import com.weldedor.android.xmediator.core.internal.ImpressionListener
import com.weldedor.android.xmediator.core.internal.ImpressionNotifier
import com.weldedor.android.xmediator.core.internal.ImpressionResult
import com.weldedor.android.xmediator.core.internal.ImpressionTracker
import com.weldedor.android.xmediator.core.internal.ImpressionTrackerFactory
import com.weldedor.android.xmediator.core.internal.LoadResult2
import com.weldedor.android.xmediator.core.internal.ObstructionChecker
import com.weldedor.android.xmediator.core.internal.SessionFactory
import com.weldedor.android.xmediator.core.internal.ViewabilityConfigService
import com.weldedor.android.xmediator.core.internal.ViewerEventTracker
import com.weldedor.android.xmediator.core.internal.WaterfallRequestFactory
import com.weldedor.android.xmediator.core.internal.toLoadResult

internal class BannerAd(
    internal val banner: Banner,
    internal var adapter: BannerAdapter,
    private val viewable: ObstructionChecker?,
    private val loadResult: LoadResult2,
    private val adTypeLogger: AdTypeLogger,
    adNotifierProvider: AdNotifierProvider,
    notifierService: ViewerEventTracker,
    impressionTrackerFactory: ImpressionTrackerFactory = SessionFactory(),
    private val viewabilityConfigurationService: ViewabilityConfigService,
    private val impressionNotifierFactory: AdLoaderFactory = AdapterFactory2(adTypeLogger, viewabilityConfigurationService),
    adLifecycleFactory: Dependencies,
    internalLoadResultFactory: WaterfallRequestFactory,
    private val expirationService: ExpirationService2,
) {

    /**
     * The new value is pushed to the live impression notifier and, when the toggle is on and the
     * adapter implements AdSpaceUpdatable, to the adapter. Only then is it stored.
     */
    var adSpace: String? = null
        set(value) {
            impressionNotifier?.let { it.adSpace = value }
            if (XMediatorToggles.isBannerAdSpaceRealTimeUpdateEnabled) {
                val adapterRef = adapter
                if (adapterRef is AdSpaceUpdatable) {
                    adapterRef.updateAdSpace(value)
                }
            }
            field = value
        }

    /**
     * Reads and writes go straight to banner.listener, so every callback here reaches whatever
     * listener the Banner currently holds, such as the one BannerWrapper installs.
     */
    var listener: Banner.Listener?
        get() = banner.listener
        set(value) {
            banner.listener = value
        }

    /**
     * Set only by startImpressionNotifier and reset to null by clearImpressionTracking.
     */
    internal var impressionNotifier: ImpressionNotifier? = null
    /**
     * Only start sets this, and nothing here sets it back to false, not even destroy.
     */
    var isReady = false
        private set

    /**
     * Created once for banner.uuid. If it is null, startImpressionTracking still clears and logs,
     * but no tracking starts.
     */
    private val impressionTracker: ImpressionTracker? = impressionTrackerFactory.create(banner.uuid)

    internal val adNotifier: AdShowTracker = adNotifierProvider.provide(
        AdWrapper(loadResult),
        null,
    )

    /**
     * The AutorefreshLoadListener is installed only when the network SDK refreshes the ad itself.
     * With the configuration toggle on, the deciding value is the ad config's autorefresh;
     * otherwise it is a toggle looked up by network name. destroy repeats this same decision.
     */
    init {
        if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            if (loadResult.adConfig.autorefresh == AutoRefreshConfig.AutorefreshNetworkSdk) {
                adapter.setLoadListener(
                    AutorefreshLoadListener(
                        ad = banner,
                        adapter = adapter,
                        loadResult = loadResult,
                        adTypeLogger = adTypeLogger,
                        notifierService = notifierService,
                        adLifecycleFactory = adLifecycleFactory,
                        internalLoadResultFactory = internalLoadResultFactory,
                    ),
                )
            }
        } else if (XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.getNetworkName())) {
            adapter.setLoadListener(
                AutorefreshLoadListener(
                    ad = banner,
                    adapter = adapter,
                    loadResult = loadResult,
                    adTypeLogger = adTypeLogger,
                    notifierService = notifierService,
                    adLifecycleFactory = adLifecycleFactory,
                    internalLoadResultFactory = internalLoadResultFactory,
                ),
            )
        }
    }

    /**
     * Reads listener at call time, so a listener swapped after tracking has started still receives
     * the impression.
     */
    private val impressionNotifierListener = object : ImpressionListener {
        override fun notifyImpression(data: ImpressionData) {
            listener?.onImpression(data)
        }
    }

    /**
     * Both adapter listeners are detached first, so the adapter can no longer call back into this
     * ad during teardown.
     */
    fun destroy(reuseAdapter: Boolean = false) {
        adapter.setShowListener(null)
        adapter.setLoadListener(null)
        adNotifier.settings.stop()
        // The adapter is kept only when reuseAdapter is true and network-SDK autorefresh applies.
        // For example, reuseAdapter=false always destroys it, and reuseAdapter=true with any
        // autorefresh config other than AutorefreshNetworkSdk also destroys it.
        val shouldDestroyAdapter = if (XMediatorToggles.isNetworkAutorefreshConfigurationEnabled) {
            loadResult.adConfig.autorefresh != AutoRefreshConfig.AutorefreshNetworkSdk || !reuseAdapter
        } else {
            !XMediatorToggles.autorefreshNetworkSdkEnabled(loadResult.getNetworkName()) || !reuseAdapter
        }
        if (shouldDestroyAdapter) {
            // The same toggle guards scheduleExpiration, so a cancel happens only where a schedule
            // could have been made.
            if (XMediatorToggles.isAdExpirationBannerEnabled) {
                expirationService.cancel(adapter)
            }
            adapter.destroy()
        }
        // Impression tracking is cleared even when the adapter is kept for reuse.
        clearImpressionTracking()
    }

    /**
     * Returns false when there is no notifier or no session.
     */
    fun waitingToFinish(): Boolean = impressionNotifier?.session?.isWaitingToFinish() ?: false

    fun start(perceivedLoad: Long?) {
        isReady = true

        // The listener hears onLoaded before the show listener is attached and before show timing
        // starts.
        HealthCheck.adShown(SdkInterface.Simplified, loadResult.placementId, loadResult.adType, adSpace)
        listener?.onLoaded(loadResult.toLoadResult())

        adapter.setShowListener(
            BannerShowListener(
                ad = banner,
                ad2 = this,
                loadResult = loadResult,
                adTypeLogger = adTypeLogger,
                viewabilityConfigurationService = viewabilityConfigurationService,
            ),
        )

        // The timing fields are filled before settings.start(); destroy later stops the same
        // settings.
        adNotifier.sequence = perceivedLoad
        adNotifier.showStartTime = adNotifier.timeProvider.now()
        adNotifier.settings.start()
        scheduleExpiration()

        // When the toggle is on, the notifier path is used. Otherwise adSpace is first copied from
        // the banner through the setter, and the tracker starts only if the impression callback is
        // not used or the adapter is not network-impression-aware; if neither holds, no tracking
        // is started here.
        if (XMediatorToggles.bannerNetworkMissingImpression) {
            startImpressionNotifier(adNotifier)
        } else {
            adSpace = banner.adSpace
            if (!loadResult.useImpressionCallback(viewabilityConfigurationService) || !adapter.networkImpressionAware) {
                startImpressionTracking()
            }
        }
    }

    private fun scheduleExpiration() {
        if (!XMediatorToggles.isAdExpirationBannerEnabled) {
            return
        }

        // On expiry the expiration service calls onAdapterExpired.
        expirationService.schedule(adapter, loadResult, ::onAdapterExpired)
    }

    private fun startImpressionTracking() {
        XMediatorLogger.debug(Category.Banner) { viewabilityEnabledMessage() }

        clearImpressionTracking()

        // With ad details, the viewability configuration is looked up by ad type, mediation key,
        // ad unit and network; without them, the default for the ad type is used.
        val adUnitConfig = loadResult.adDetails()

        val configuration = if (adUnitConfig != null) {
            viewabilityConfigurationService.getConfiguration(
                adType = loadResult.adType,
                placementId = adUnitConfig.getMediationKey(),
                adUnitId = adUnitConfig.adUnitId(),
                network = adUnitConfig.getNetworkName(),
            )
        } else {
            viewabilityConfigurationService.getDefaultConfiguration(loadResult.adType)
        }

        val viewableValue = viewable

        // Without a viewable, nothing is tracked and only a warning is logged.
        if (viewableValue == null) {
            XMediatorLogger.warning(Category.Banner) { viewableNullMessage() }
        } else {
            impressionTracker?.startTracking(
                viewable = viewableValue,
                viewabilityConfiguration = configuration,
            ) { impressionResult ->
                onImpressionResult(impressionResult)
            }
        }
    }

    private fun startImpressionNotifier(impressionListener: AdShowTracker) {
        clearImpressionTracking()

        // The notifier is stored before the viewable check, so waitingToFinish and
        // clearImpressionTracking can still reach it when tracking never starts.
        val notifier = impressionNotifierFactory.createLoader(
            placementId = banner.uuid,
            loadResult = loadResult,
            adTracker = impressionListener,
        )
        impressionNotifier = notifier

        val viewableValue = viewable

        if (viewableValue == null) {
            XMediatorLogger.warning(Category.Banner) { viewableNullWarningMessage() }
            return
        }

        // The notifier's adSpace comes from the banner, while track receives this object's own
        // adSpace field.
        notifier.adSpace = banner.adSpace
        impressionNotifier?.track(
            viewable = viewableValue,
            impressionListener = impressionNotifierListener,
            adSpace = adSpace,
            isNetworkImpressionAware = adapter.networkImpressionAware,
        )
    }

    private fun onImpressionResult(result: ImpressionResult) {
        when (result) {
            // On success the impression is first recorded through adNotifier and analytics, and
            // only then is onNetworkImpression sent.
            ImpressionResult.ImpressionSuccess -> {
                adTypeLogger.log(Level.INFO) { impressionSuccessMessage() }
                notifyImpression2(loadResult)
                listener?.onNetworkImpression(loadResult.toLoadResult())
            }

            is ImpressionResult.ImpressionError -> {
                adTypeLogger.log(Level.WARN) { result.impressionErrorMessage() }

                // When the toggle is on, onShowStarted runs before trackShowError, so the show
                // error carries the current adSpace; a Cancelled result from
                // clearImpressionTracking reaches this branch too.
                if (XMediatorToggles.bannerImpressionErrorEnabled) {
                    adNotifier.onShowStarted(adSpace)
                    adNotifier.trackShowError(ShowError.ShowFailed(result.code))
                }
            }
        }
    }

    private fun ImpressionResult.ImpressionError.impressionErrorMessage() = "(lid:${loadResult.identifier.value}) Impression result error: code=$code, message=$message"

    /**
     * Reads adSpace when the message is built, not when the load happened.
     */
    private fun LoadResult2.impressionLogMessage() = "(lid:${identifier.value}) Banner Impression - ${networkName()} - AdSpace: $adSpace"

    private fun viewabilityEnabledMessage() = "Banner viewability enabled"

    private fun viewableNullMessage() = "Viewable is null"

    private fun impressionSuccessMessage() = "Impression result success."

    private fun viewableNullWarningMessage() = "Viewable is null"

    /**
     * onShowStarted must come before trackImpression. If ImpressionData.from returns null, neither
     * analytics nor the listener hears of the impression, and analytics receives it only when an
     * AnalyticsEventRouter instance exists.
     */
    private fun notifyImpression2(loadResult: LoadResult2) {
        adTypeLogger.log(Level.INFO) { loadResult.impressionLogMessage() }
        adNotifier.onShowStarted(adSpace)
        val impressionData = adNotifier.trackImpression(null)
        ImpressionData.from(
            impressionData,
            loadResult.toLoadResult(),
            loadResult.placementId,
            adSpace,
            loadResult.adType,
        )?.let {
            if (AnalyticsEventRouter.instance != null) {
                AnalyticsEventRouter.routeImpression(it)
            }
            listener?.onImpression(it)
        }
    }

    private fun clearImpressionTracking() {
        impressionTracker?.let { tracker ->
            // A tracking still in progress is reported as cancelled before being stopped
            if (!tracker.isFinished && tracker.trackingJob != null) {
                tracker.onResult?.invoke(ImpressionResult.ImpressionError.Cancelled)
            }
            // Resetting the timer and nulling both jobs leaves the tracker ready to start again;
            // with trackingJob null, a later clear will not send Cancelled a second time.
            tracker.timer?.accumulatedTime = 0L
            tracker.trackingJob?.cancel()
            tracker.trackingJob = null
            tracker.timeoutJob?.cancel()
            tracker.timeoutJob = null
        }
        impressionNotifier?.let { notifier ->
            notifier.impressionListener = null
            notifier.session?.finish()
            notifier.session = null
        }
        impressionNotifier = null
    }

    companion object {
        private fun onAdapterExpired(info: AdapterExpirationInfo) = Unit
    }
}
