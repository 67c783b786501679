/*
 * Runs one pass of SDK start-up: it prepares local stores, logging and metrics, sends an init
 * request, then splits into a failure path and a success path based on the Either result. Both
 * paths hand their outcome back through callbacks run under the initializer's scope context. On
 * success, onInitialized always fires before onResult, and the adapters are set up either before
 * the first callback or after it, as a toggle decides. All state lives in the initializer's
 * collaborators, so start is expected to run once per init.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityServiceConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds

/**
 * Runs the SDK initialization flow and reports the init result and the mediation result
 * through the given callbacks on the initializer's context.
 */

@Suppress("TooManyFunctions")
internal class SdkInitCoroutine(
    private val initializer: SdkInitializer,
    private val settings: InitSettings,
    private val onInitialized: (InitResult) -> Unit,
    private val onResult: (MediationResult) -> Unit,
) {
    @Suppress("LongMethod", "CyclomaticComplexMethod", "CognitiveComplexMethod")
    suspend fun start() {
        // The foreground watcher is attached to the application when any one of the three
        // network-aware toggles is on; with all three off, no connectivity monitoring is set up.
        if (XMediatorToggles.isNetworkAwareRetryEnabled ||
            XMediatorToggles.isNetworkAwareInitGatingEnabled ||
            XMediatorToggles.isBannerNetworkAwareRetryEnabled
        ) {
            XMediatorLogger.debug(Category.initialization) { connectivityMonitorMessage() }
            ServiceLocator.foregroundWatcher.value.attach(initializer.application)
        }

        // The session count goes up on every call to start, before the init request is known to
        // succeed.
        initializer.sessionStore.incrementSessionCount()
        initializer.lifecycleLogger.subscribeToLifecycleEvents()

        // The debugging repository, developer settings and waterfall cache all receive the same
        // tracking provider before the request is built.
        initializer.debuggingSuiteRepository.setDataStore(initializer.trackingProvider)
        DeveloperSettingsHelper.setDataStore(initializer.trackingProvider)
        initializer.waterfallCache.initFromStore(initializer.trackingProvider)

        // Consent is applied only when the settings carry it, and only after the cache has been
        // loaded from the store by initFromStore.
        settings.consentInformation?.let { initializer.waterfallCache.applyConsent(it) }
        HealthCheck.initStarted(sdkInterface = SdkInterface.Simplified, settings, initializer.appState.details)

        settings.userProperties?.let { initializer.scheduler.mergeUserProperties(it) }

        // Ad data, metrics and user properties are handled before buildInitRequest, so the request
        // is built after these steps.
        initializer.adDataStore.getAd()
        initializer.metricsCollector.start()
        val initRequest = initializer.store.buildInitRequest()
        initializer.debuggingSuiteRepository.setInitializationRequest(initRequest)
        val result = initializer.requestInit(initRequest)
        // This cleanup runs after the request returns, on both the failure and the success path.
        if (XMediatorToggles.isCleanSavedIsChildDirectedEnabled) {
            initializer.waterfallCache.cleanSavedIsChildDirected()
        }
        if (XMediatorToggles.isDebuggerSuiteEnabled) {
            initializer.debuggingSuiteRepository.setAppDetails(initializer.appState)
        }

        when (result) {
            is Either.Error -> {
                // In a debug session the logger is not switched into its init-failed mode.
                if (initializer.dataStore.isDebugSession().not()) {
                    XMediatorLogger.startWithInitFailed()
                }
                initializer.debugConfig.flush()

                if (XMediatorToggles.trackingErrorEnabled) {
                    // Because getAndSet(true) hands back the previous flag, markReady runs only
                    // when the flag was not set yet, so calling it again does nothing more.
                    if (!initializer.networkRegistry.ready.getAndSet(true)) {
                        initializer.networkRegistry.markReady()
                    }
                    initializer.adRepository.clear()
                    // The cache clear is launched on the cache store's own scope, and start does
                    // not wait for it to finish.
                    initializer.cacheStore.scope.launch { initializer.cacheStore.clearAll() }
                }

                val initError = result.error
                if (XMediatorToggles.isDebuggerSuiteEnabled) {
                    initializer.debuggingSuiteRepository.setInitializationResult(initError.error())
                }
                XMediatorLogger.error(Category.initialization) { describeInitError(result) }
                initializer.startInitialization(settings)
                // The callback runs under the scope provider's context, not the caller's.
                withContext(initializer.scopeProvider.context.value) {
                    onInitialized(result.error)
                }
                // Returning here means onResult is never called when init fails.
                return
            }
            is Either.Success -> {
                val initResult = result.value
                // The device counts as a test device if the server says so or the toggle forces
                // it; for example, isTestDevice false with forceTestDevice true gives true.
                val testDevice = initResult.isTestDevice || XMediatorToggles.forceTestDevice
                initializer.earlyInitStatus.update(PreferenceSettings(testDevice))
                initializer.completeInitialization(settings, result)
                if (initializer.dataStore.isDebugSession().not()) {
                    XMediatorLogger.startWith(
                        logContextOf(settings).appKey,
                        logContextOf(settings).userId,
                        initResult.loggingConfig,
                    )
                }
                initializer.logSelectedNetwork()
                initializer.applyInitConfig(settings, initResult)

                if (XMediatorToggles.trackingErrorEnabled) {
                    if (!initializer.networkRegistry.ready.getAndSet(true)) {
                        initializer.networkRegistry.markReady()
                    }
                    initializer.adRepository.clear()
                    initializer.cacheStore.scope.launch { initializer.cacheStore.clearAll() }
                }
                XMediatorLogger.info(Category.initialization) { initSuccessMessage() }
                initializer.debugConfig.flush(initResult.debugSettings)

                initializer.networkSettingsStore.save(initResult.networkSettings)
                val metricsConfig = initResult.metricsConfig
                // Metrics are configured only when the result carries a config and the session is
                // not a debug session.
                if (metricsConfig != null && initializer.dataStore.isDebugSession().not()) {
                    initializer.metricsCollector.configure(metricsConfig)
                }
                initializer.onEarlyInitResult(initResult)

                // The ad quality service starts only when a config is present, and its timeout in
                // milliseconds becomes a Duration.
                initResult.adQualityConfig?.let { adQuality ->
                    initializer.adQualityService.start(
                        initializer.application,
                        AdQualityServiceConfiguration(
                            adQuality.name,
                            adQuality.id,
                            adQuality.parameters,
                            initResult.adQualityTimeoutMillis.milliseconds,
                        ),
                        initializer.scheduler,
                    )
                }
                initializer.externalSdkInitializer.initialize(initializer.application, initResult.externalSdks)
                // Every network id from the init result is added to the registry before the
                // adapters are initialized.
                for (network in initResult.networks) {
                    initializer.networkIdRegistry.add(network.id)
                }

                // When the init callback waits for adapters, they are initialized before it is called
                val earlyMediationResult = if (XMediatorToggles.initCallbackWaitsForAdapters) {
                    // coroutineScope suspends until initializeAdapters and any child coroutines it
                    // launches have completed.
                    coroutineScope { initializer.initializeAdapters(initResult) }
                } else {
                    null
                }
                // The boolean tells the repository whether adapter results already exist, which is
                // true only on the early path.
                initializer.startAdRepository(initResult, earlyMediationResult != null)
                initResult.appSettings?.let { initializer.appSettingsStore.save(it) }
                if (XMediatorToggles.isPurchasesNotifyUnconvertedEnabled) {
                    // Wrapping the call in coroutineScope makes start wait for the purchase
                    // notification before it reports success.
                    coroutineScope { initializer.notifyUnconvertedPurchases() }
                }

                withContext(initializer.scopeProvider.context.value) {
                    onInitialized(InitResult.Success(initResult.initSuccessInfo))
                }

                // On the late path, onInitialized has already fired before the adapters are
                // initialized here, so the caller learns about init success before mediation
                // finishes.
                val mediationResult = if (earlyMediationResult != null) {
                    earlyMediationResult
                } else {
                    val lateMediationResult = coroutineScope { initializer.initializeAdapters(initResult) }
                    // The deferred repository start runs only on the late path, after the adapters
                    // are done.
                    if (XMediatorToggles.isAdRepositoryDeferredStartEnabled) {
                        initializer.deferredRepositoryStarter.start()
                    }
                    lateMediationResult
                }

                XMediatorLogger.info(Category.initialization) { describeMediationResults(mediationResult) }
                withContext(initializer.scopeProvider.context.value) {
                    onResult(mediationResult)
                }
            }
        }
    }

    private fun connectivityMonitorMessage() = "Initializing connectivity monitor for network-aware features."

    private fun initSuccessMessage(): String {
        return "Init finished with success"
    }

    private fun describeInitError(either: Either<*, *>): String {
        // The failure is cast to read its error code and message as an InitResult.Error.
        val failure = either as Either.Error<*>
        return (
            "Initialization failure: " +
                "Code=${(failure.error as InitResult.Error).errorCode}, " +
                "Message=${(failure.error as InitResult.Error).message}"
        )
    }

    private fun describeMediationResults(result: MediationResult): String {
        // Each network result becomes one label, success or failure with the error message.
        val labels = result.networks.map { networkResult ->
            when (networkResult) {
                is NetworkInitResult.Success -> "${networkResult.name} success"
                is NetworkInitResult.Failure -> "${networkResult.name} failed with error ${networkResult.error.message}"
            }
        }
        // The list is printed in its default form, for example "Mediation initialization results:
        // [A success, B failed with error timeout]".
        return "Mediation initialization results: $labels"
    }
}
