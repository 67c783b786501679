package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheckCollector
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateResolver
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.gate.HealthCheckGateState
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.GestureDetector
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.DebuggingSuite
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

/**
 * Orquesta la inicialización del SDK: request de init, aplicación de la configuración recibida,
 * preinit de networks y arranque del repositorio de ads.
 */
@Suppress("LongParameterList")
internal class SdkInitializer2(
    val settings: AppConfig,
    val scopeProvider: CoroutineScopeProvider,
    val store: ApiStore,
    val initRequester: AdapterCache,
    val initRepository: InitRepository,
    val application: Application,
    val activityRef: WeakReference<Activity?>,
    val clock: Clock,
    val earlyInit: EarlyInitializer,
    val scheduler: Scheduler,
    val networkRegistry: NetworkRegistry,
    val adRepository: AdRepository,
    val cacheStore: CacheStore,
    val lifecycleLogger: AppLifecycleLogger,
    val waterfallCache: WaterfallCache,
    val metadataSync: MetadataSync,
    val cacheCleaner: CacheCleaner,
    val xifaInfoProvider: XifaInfoProvider,
    val debuggingSuiteRepository: DebuggingSuiteRepository,
    val appState: AdNetworkNames,
    val earlyInitStatus: EarlyInitStatus,
    val shakeDetector: GestureDetector,
    val trackingProvider: AppSessionTracker,
    val sessionStore: SessionStore,
    val debugConfig: DebugConfig,
    val initErrorReporter: InitErrorReporter,
    val deferredRepositoryStarter: DeferredRepositoryStarter,
    val metricsCollector: MetricsCollector,
    val adDataStore: AdDataStore,
    val dataStore: DataStore2,
    val initializedNetworks: InitializedNetworks,
    val assetLoader: AssetLoader,
    val debugEventSink: DebugEventSink,
    val eventRouter: EventRouter,
    val pendingInitQueue: BidStoreSource,
    val eventLogger: EventLogger,
    val healthCheckCollector: HealthCheckCollector,
    val healthCheckGateResolver: HealthCheckGateResolver,
    val adEventRouter: AdEventRouter,
) {
    val scope: CoroutineScope = CoroutineScope(scopeProvider.dispatcher)

    /**
     * Guarda la configuración de testing de la respuesta, registra sus eventos de adapters y arranca
     * el repositorio de ads, salvo que el arranque diferido esté activo y el early init no haya terminado.
     */
    suspend fun startAdRepository(response: InitResponse, earlyInitCompleted: Boolean) {
        val testingConfig = response.inAppTestingConfig
        if (testingConfig != null) {
            // A null testing config leaves the previous SdkState value in place; the response
            // never clears it.
            SdkState.inAppTestingConfig = testingConfig
        }
        val router = adEventRouter
        if (testingConfig != null) {
            val eventsConfig = testingConfig.eventsConfig
            if (eventsConfig != null) {
                val adapterEvents = eventsConfig.adapterEvents
                if (adapterEvents != null) {
                    router.registry.register(adapterEvents)
                }
            }
        }

        val deferredEnabled = XMediatorToggles.isAdRepositoryDeferredStartEnabled
        when {
            // The repository starts here only when deferred start is off or early init has already
            // finished. Otherwise this call only logs, and the repository is not started by this
            // method.
            !deferredEnabled || earlyInitCompleted -> deferredRepositoryStarter.start()
            else -> XMediatorLogger.info(Category.Initialization) { deferredStartMessage() }
        }
    }

    /**
     * Loggea el network seleccionado para in-app testing, si hay uno.
     */
    suspend fun logSelectedNetwork() {
        // When no network is selected, this returns without logging.
        val networkName = ServiceLocator.getSelectedNetwork.execute() ?: return
        XMediatorLogger.info(Category.DebuggingSuite) { inAppTestingMessage(networkName) }
    }

    suspend fun requestInit(request: InitializationRequest): Either<InitResult.Error.RequestFailed, InitResponse> {
        XMediatorLogger.debug(Category.Initialization) { initRequestMessage(request) }
        val either = initRepository.executeInitRequest(request)
        return when (either) {
            is Either.Error -> {
                val error = either.error
                XMediatorLogger.warning(Category.Initialization) { initFailedMessage(error) }

                // Reporta el fallo del init si el tracking de errores está habilitado
                val reporter = initErrorReporter
                val message = error.message
                // The warning above is logged on every failure. The error event is tracked only
                // while this toggle is on.
                if (XMediatorToggles.initErrorTrackingEnabled) {
                    val tracker = reporter.tracker
                    val eventContext = reporter.eventContext
                    val sessionId = eventContext.sessionIdProvider()
                    // Uptime in milliseconds becomes whole seconds through integer division, so
                    // 12_345 ms is tracked as 12.
                    val timestamp = eventContext.clock.uptimeMillis() / 1000
                    tracker.track(
                        ErrorEvent(
                            sessionId,
                            "init",
                            timestamp,
                            null,
                            message,
                            null,
                            null,
                            XMediatorToggles.all,
                            SdkState.placementList,
                        ),
                    )
                }

                // Callers get only RequestFailed. The HttpError details go to the warning log and,
                // when tracking is on, to the tracked event.
                InitResult.Error.RequestFailed.error()
            }
            is Either.Success -> either.value.success()
        }
    }

    suspend fun preInitNetwork(partner: NetworkPartner, startTime: Long): NetworkInitResult {
        // If the adapter fails to load, preInit is never called and the load error becomes the
        // pre-init result.
        val preInitResult = when (val init = initRequester.load(partner.className)) {
            is Either.Error -> init.error.error()
            is Either.Success -> {
                val adapter = init.value
                val config = PartnerConfig(partner.className, partner.name, partner.params)
                adapter.preInit(config, application, activityRef)
            }
        }
        val result = NetworkInitResult.create(partner.name, preInitResult)
        // Only successful pre-inits are recorded in initializedNetworks. Failures are still logged
        // and returned.
        if (result is NetworkInitResult.Success) {
            initializedNetworks.add(partner.className)
        }
        // Latency is the current clock uptime minus startTime, so startTime must come from the
        // same clock. For example, a start of 1_000 and a reading of 1_250 log "250 ms".
        XMediatorLogger.debug(Category.Initialization) { preInitNetworkMessage(result, this, startTime) }
        return result
    }

    companion object {
        /**
         * Arma la línea de log con el Xifa, suspendiendo mientras se resuelve.
         *
         * @param initializer Cuerpo de la inicialización del SDK.
         */
        @JvmStatic
        suspend fun appendXifaLog(initializer: SdkInitializer2) {
            val tag = "[MediationSdk]"
            val builder = StringBuilder()
            builder.append("Xifa: ")
            builder.append(initializer.xifaInfoProvider.load())
        }

        /**
         * Publica el resultado de la inicialización en el [DebuggingSuiteRepository] y, si corresponde,
         * arranca la detección de shake.
         *
         * @param initializer Cuerpo de la inicialización del SDK.
         * @param result Response del init.
         */
        @JvmStatic
        suspend fun onEarlyInitResult(initializer: SdkInitializer2, result: InitResponse) {
            // With the debugging suite disabled, no result is published and shake detection never
            // starts.
            if (!XMediatorToggles.isDebuggerSuiteEnabled) return
            initializer.debuggingSuiteRepository.setInitializationResult(result.success())
            initializer.logSelectedNetwork()
            // Shake detection starts only after the result is published, and only when the
            // early-init config check and the shake toggle are both true.
            if (initializer.earlyInitStatus.awaitEarlyInitConfig() &&
                XMediatorToggles.isDebuggerSuiteShakeDetectionEnabled
            ) {
                initializer.shakeDetector.start(initializer.activityRef)
            }
        }

        /**
         * Resuelve el gate del health check y registra que la inicialización falló.
         *
         * @param initializer Cuerpo de la inicialización del SDK.
         * @param initSettings Configuración del SDK a inicializar.
         */
        @JvmStatic
        suspend fun failInitialization(initializer: SdkInitializer2, initSettings: InitSettings) {
            // The gate must be resolved before its state is read just below. Otherwise
            // enable/disable would act on a stale state.
            initializer.healthCheckGateResolver.resolve(
                initializer.application,
                initializer.earlyInitStatus.awaitEarlyInitConfig(),
                initSettings.test,
            )
            if (initializer.healthCheckGateResolver.gateState.value is HealthCheckGateState.Enabled) {
                HealthCheck.enable(initializer.healthCheckCollector)
            } else {
                HealthCheck.disable()
            }
            // The failure is recorded after enable or disable has been applied, and in either
            // case.
            HealthCheck.initFailed(SdkInterface.Simplified)
        }

        /**
         * Resuelve el gate del health check y registra que la inicialización se completó.
         *
         * @param initializer Cuerpo de la inicialización del SDK.
         * @param initSettings Configuración del SDK a inicializar.
         * @param result Resultado exitoso de la inicialización.
         */
        @JvmStatic
        suspend fun completeInitialization(
            initializer: SdkInitializer2,
            initSettings: InitSettings,
            result: Either.Success<InitResponse>,
        ) {
            // The gate must be resolved before its state is read just below, as in
            // failInitialization.
            initializer.healthCheckGateResolver.resolve(
                initializer.application,
                initializer.earlyInitStatus.awaitEarlyInitConfig(),
                initSettings.test,
            )
            if (initializer.healthCheckGateResolver.gateState.value is HealthCheckGateState.Enabled) {
                HealthCheck.enable(initializer.healthCheckCollector)
            } else {
                HealthCheck.disable()
            }
            // The completion is recorded after enable or disable has been applied, and in either
            // case. It carries the response's waterfall items.
            HealthCheck.initCompleted(SdkInterface.Simplified, result.value.waterfallItems)
        }

        /**
         * Aplica la configuración que trajo el init response.
         *
         * @param initializer Cuerpo de la inicialización del SDK.
         * @param initSettings Configuración del SDK a inicializar.
         * @param response Response del init, fuente de toda la configuración a aplicar.
         */
        @JvmStatic
        suspend fun applyInitConfig(
            initializer: SdkInitializer2,
            initSettings: InitSettings,
            response: InitResponse,
        ) {
            SdkState.initSettings = initSettings
            // A null session timeout keeps the current setting.
            response.sessionTimeout?.let { initializer.settings.sessionTimeout = it }
            SdkState.fallbackId = response.fallbackId
            SdkState.remoteConfigSettings = RemoteConfigSettings(
                placementEventsStorage = response.placementEventsStorage,
                performance = response.performance,
                liveOpsStrategy = response.liveOpsStrategy,
            )

            SdkState.cacheExpiry = StatsParams(response.cacheExpiry.ttl, response.cacheExpiry.maxSize)
            SdkState.waterfallItems = response.waterfallItems
            // A single backoff from the response sets both the fast and slow retry backoff. A null
            // leaves both unchanged.
            response.retryBackoff?.let {
                SdkState.fastRetryBackoff = it
                SdkState.slowRetryBackoff = it
            }
            SdkState.placementList = response.placementList

            // Early init starts only after the SdkState fields above have been written.
            initializer.earlyInit.start()

            initializer.metadataSync.sync(response.metadata)

            // The waterfall cache key is saved only when present, and before the cleaner runs.
            response.waterfallCacheKey?.let { initializer.waterfallCache.save(it) }

            // Limpiar el waterfall cache si está habilitado el flag
            if (XMediatorToggles.isCleanWaterfallCacheEnabled) {
                initializer.cacheCleaner.clean()
            }

            // A null mediationSettings keeps the previous SdkState value.
            response.mediationSettings?.let { SdkState.mediationSettings = it }

            // Persistir batchConfig si la feature flag está habilitada por XMediatorToggles
            response.batchConfig?.let { config ->
                if (XMediatorToggles.batchNotificationsEnabled) SdkState.batchConfig = config
            }
        }

        /**
         * Mensaje del log cuando se envía la request de inicialización al backend.
         *
         * @param request Request de inicialización enviada al backend.
         * @return Mensaje a loggear con la request de init.
         */
        private fun initRequestMessage(request: InitializationRequest): String = "Init request: $request"

        /**
         * Mensaje del log cuando la inicialización del SDK falla.
         *
         * @param error Error HTTP devuelto por el backend.
         * @return Mensaje a loggear con el error de init.
         */
        private fun initFailedMessage(error: HttpError): String = "Init failed with error: $error"

        /**
         * Mensaje del log con el resultado del preinit de un network y la latencia que insumió.
         *
         * @param result Resultado del preinit del network.
         * @param initializer Cuerpo de la inicialización del SDK.
         * @param startTime Tiempo previo al preinit para calcular su latencia.
         * @return Mensaje a loggear con el resultado y la latencia del preinit.
         */
        private fun preInitNetworkMessage(result: NetworkInitResult, initializer: SdkInitializer2, startTime: Long): String = "Pre-initializing network: " + result.name + " -> " + (initializer.clock.uptimeMillis() - startTime) + " ms"

        /**
         * Mensaje del log con el network seleccionado para in-app testing.
         *
         * @param networkName Nombre del network seleccionado.
         * @return Mensaje a loggear con el network de in-app testing.
         */
        private fun inAppTestingMessage(networkName: String): String = "In-App testing enabled with network: $networkName"

        /**
         * Mensaje del log cuando se difiere el arranque del repositorio de ads hasta que el early
         * init termine.
         *
         * @return Mensaje a loggear cuando el arranque del repositorio está diferido.
         */
        private fun deferredStartMessage(): String = "Deferring ad repository start until early init completes"
    }
}
