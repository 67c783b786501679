package io.cloudx.sdk.internal

import android.content.Context
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXInitializationConfiguration
import io.cloudx.sdk.CloudXInitializationListener
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.internal.config.ConfigService
import io.cloudx.sdk.internal.connector.AdRevenueConnectorResolver
import io.cloudx.sdk.internal.connector.IntegrationTelemetryResolver
import io.cloudx.sdk.internal.advertisingid.AdvertisingIdProvider
import io.cloudx.sdk.internal.appinfo.AppInfoProvider
import io.cloudx.sdk.internal.appsetid.AppSetIdProvider
import io.cloudx.sdk.internal.deviceinfo.MobileCarrierProvider
import io.cloudx.sdk.internal.httpclient.UserAgentProvider
import io.cloudx.sdk.internal.httpclient.WebViewInfoProvider
import io.cloudx.sdk.internal.initialization.InitializationService
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.privacy.ManualPrivacyState
import io.cloudx.sdk.internal.state.InstallIdProvider
import io.cloudx.sdk.internal.telemetry.TelemetryMetric
import io.cloudx.sdk.internal.telemetry.TelemetryMetricsCollector
import io.cloudx.sdk.internal.telemetry.toTelemetryError
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toFailure
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.TimedValue
import kotlin.time.measureTimedValue

internal class CXSdk(
    private val scope: CoroutineScope = ThreadUtils.createMainScope("CXSdk"),
    private val initService: InitializationService = InitializationService(),
    private val telemetryMetricsCollector: TelemetryMetricsCollector = TelemetryMetricsCollector.instance,
    private val ioDispatcher: CoroutineDispatcher = ThreadUtils.IODispatcher,
) {
    companion object {
        /**
         * Seven warm-up jobs share four threads, so three of them wait in the queue until a thread
         * frees up.
         */
        private const val WARM_UP_THREADS = 4
        /**
         * lazy is synchronized by default, so concurrent first accesses get the same instance.
         */
        private val _instance = lazy { CXSdk() }
        val instance: CXSdk get() = _instance.value

        /**
         * Returns the current instance only if it has already been created.
         */
        internal fun getInstanceOrNull(): CXSdk? {
            // Checking isInitialized() keeps this lookup from creating the instance as a side
            // effect.
            return if (_instance.isInitialized()) {
                _instance.value
            } else {
                null
            }
        }
    }

    /**
     * Config service handed out by [initService] during initialization, before the SDK context exists.
     */
    @Volatile
    private var activeConfigService: ConfigService? = null

    /**
     * Bumped by each performInitialization and by deinitialize(); an init whose captured value no
     * longer matches has been superseded and must not touch state.
     */
    @Volatile
    private var initGeneration: Long = 0L

    private val logger = CXLogger.forComponent("CXSdk")

    private val initMutex = Mutex()

    /**
     * Dedicated pool for the warm-up jobs, using daemon threads so a job stuck in a
     * blocking call never blocks JVM shutdown.
     */
    private val warmUpDispatcher = Executors.newFixedThreadPool(WARM_UP_THREADS) { runnable ->
        Thread(runnable, "CXSdkWarmUp").apply { isDaemon = true }
    }.asCoroutineDispatcher()

    // Kept separate from `scope` so deinitialize() can cancel warm-ups on their own.
    // Cancelling the job does not interrupt a blocking call - the daemon threads are
    // what guarantee JVM termination.
    private val warmUpScope = ThreadUtils.createScope("CXSdkWarmUp", warmUpDispatcher)

    private val _initState = MutableStateFlow<InitializationState>(InitializationState.Uninitialized)
    val initState: StateFlow<InitializationState> = _initState.asStateFlow()

    /**
     * Null in both Uninitialized and Initializing.
     */
    val sdkContext: CXSdkContext?
        get() = (initState.value as? InitializationState.Initialized)?.sdkContext

    /**
     * Load dependencies, config and results sdkContext or error.
     */
    private suspend fun initializeSdkContext(
        context: Context,
        configuration: CloudXInitializationConfiguration,
    ): CXResult<CXSdkContext> = try {
        withContext(ioDispatcher) {
            initService.initialize(
                context = context,
                appKey = configuration.appKey,
                pluginVersion = configuration.pluginVersion,
                onConfigServiceCreated = { configService -> activeConfigService = configService }
            )
        }
    } catch (ce: CancellationException) {
        // Cancellation is rethrown so the coroutine actually stops; otherwise the catch below
        // would turn it into an ordinary init failure.
        throw ce
    } catch (e: Exception) {
        toCloudXError(e).toFailure()
    }

    /**
     * Assumes it's called during initState != Initialized
     *
     * Sets [CXSdk.initState]
     */
    private suspend fun performInitialization(
        context: Context,
        configuration: CloudXInitializationConfiguration,
        listener: CloudXInitializationListener?,
    ) {
        // Fails before the generation bump or any state change, so a running or finished init is
        // not disturbed.
        if (configuration.appKey.isBlank()) {
            logger.e("App key is blank or empty")
            listener?.onInitializationFailed(toCloudXError(CloudXErrorCode.INVALID_APP_KEY))
            return
        }

        // Bump the generation so results of older in-flight inits are discarded.
        initGeneration += 1
        // Captured before the suspension so it can be compared with initGeneration once the init
        // returns.
        val generation = initGeneration

        _initState.value = InitializationState.Initializing

        val timed: TimedValue<CXResult<CXSdkContext>>
        try {
            // The measured time covers the dispatcher switch as well as initService.initialize.
            timed = measureTimedValue {
                initializeSdkContext(context, configuration)
            }
        } catch (ce: CancellationException) {
            // Only the still-current init may reset the state; a newer init or deinitialize() has
            // already taken ownership of it.
            if (generation == initGeneration) {
                _initState.value = InitializationState.Uninitialized
            }
            throw ce
        }
        val initResult = timed.value
        // Truncated, not rounded: a duration of 1234.9 ms is reported as 1234.
        val durationMs = timed.duration.inWholeMilliseconds

        // A newer init bumped the generation while this one was in flight: its result
        // (success OR failure) is stale - don't let a slower first init override the
        // newest request's state/listener.
        if (generation != initGeneration) {
            // A superseded init returns without calling its listener, so that caller gets no
            // callback at all.
            val verdict = if (initResult.isSuccess) "success" else "failure"
            logger.i("Discarding stale initialization $verdict (generation $generation, current $initGeneration)")
            return
        }

        // Tracked before the state flips to Initialized.
        trackSdkInit(durationMs, initResult.failureOrNull())

        when (initResult) {
            is CXResult.Success -> {
                val sdkContext = initResult.value
                logger.i("CloudX SDK initialization succeeded in ${durationMs}ms")
                // Published before the listener runs, so sdkContext is already non-null inside
                // onInitialized.
                _initState.value = InitializationState.Initialized(sdkContext)
                listener?.onInitialized(CXSdkConfiguration)
                // Started only once the initialized state is reached.
                activeConfigService?.startBackgroundRefresh()

                // Runs after the initialized state has been published
                withContext(ioDispatcher) {
                    // Runs only after the listener has been notified, so it does not hold up the
                    // onInitialized callback.
                    AdRevenueConnectorResolver.resolveAndRegister(
                        logTrigger = sdkContext.metricsTelemetryTracker
                    )
                    IntegrationTelemetryResolver.resolveAndAttach(sdkContext.eventTelemetryTracker)
                }
            }

            is CXResult.Failure -> {
                val error = initResult.error
                logger.e("CloudX SDK initialization failed: ${error.formattedMessage}", error.cause)
                // Going back to Uninitialized lets a later initialize() retry from scratch.
                _initState.value = InitializationState.Uninitialized
                listener?.onInitializationFailed(error)
            }
        }
    }

    private fun trackSdkInit(durationMs: Long, error: CloudXError? = null) {
        telemetryMetricsCollector.track(TelemetryMetric.SdkInit(durationMs, error?.toTelemetryError()))
    }

    /**
     * Starts the device signal providers' warm-ups on background threads, in parallel
     * with the SDK context initialization.
     *
     * Runs on [warmUpScope] (not [scope]) so [deinitialize] can cancel it.
     */
    private fun warmUpDeviceSignals(appContext: Context) {
        warmUpScope.launch { UserAgentProvider.instance(appContext).warmUp() }
        warmUpScope.launch { WebViewInfoProvider.instance(appContext).warmUp() }
        warmUpScope.launch { AdvertisingIdProvider.instance(appContext).warmUp() }
        warmUpScope.launch { AppSetIdProvider.instance(appContext).warmUp() }
        warmUpScope.launch { MobileCarrierProvider.instance(appContext).warmUp() }
        warmUpScope.launch { AppInfoProvider.instance(appContext).warmUp() }
        warmUpScope.launch { InstallIdProvider.instance(appContext).warmUp() }
    }

    /**
     * Tears down the running SDK: cancels background work and listeners and resets state to
     * [InitializationState.Uninitialized]. After this, [sdkContext] is `null` until a successful
     * [initialize] _completes_.
     */
    fun deinitialize() {
        logger.i("Deinitializing SDK")

        // Invalidate any in-flight init so its (possibly success) result won't override this teardown.
        initGeneration += 1
        // Cancel root scope and all children
        scope.coroutineContext.cancelChildren()
        // Cancel warm-up background work too (cooperative; a blocked call finishes
        // on its daemon thread).
        warmUpScope.coroutineContext.cancelChildren()

        // Cancel config service initially, if pending
        activeConfigService?.cancel()

        // Cancel sdk context components
        sdkContext?.configService?.cancel()
        sdkContext?.neftaService?.cancel()

        // Reset global handlers
        CXLogger.resetHandlers()

        // These reads of sdkContext work only because the state is reset last; publishing
        // Uninitialized earlier would make every sdkContext?. call here a no-op.
        sdkContext?.metricsTelemetryTracker?.stop()
        sdkContext?.ilrdTracker?.stop()
        telemetryMetricsCollector.detachTracker()

        // Stop the adapter privacy forwarder's listening.
        sdkContext?.adapterPrivacyForwarder?.stopListening()

        // Clear the manual privacy state.
        ManualPrivacyState.clear()

        // Change initialization state at last
        _initState.value = InitializationState.Uninitialized

        // Cleared after the state reset, so a config service created by an init still in flight is
        // also dropped.
        activeConfigService = null
    }

    fun initialize(
        context: Context,
        configuration: CloudXInitializationConfiguration,
        listener: CloudXInitializationListener?,
    ) {
        // Using the application context keeps long-lived providers from holding a shorter-lived
        // context such as an Activity.
        val applicationContext = context.applicationContext

        // Warm-ups start outside the lock on every call, even when already initialized or while
        // another init is running.
        warmUpDeviceSignals(applicationContext)

        scope.launch {
            // The lock is held for the whole performInitialization, so concurrent initialize()
            // calls run one after another and each sees the previous outcome.
            initMutex.withLock {
                when (val state = initState.value) {
                    is InitializationState.Initialized -> {
                        // Already initialized: report success again.
                        listener?.onInitialized(CXSdkConfiguration)
                    }

                    // Normally unreachable, since Initializing is set and cleared only while the
                    // mutex is held.
                    InitializationState.Initializing -> {
                        logger.w("Unexpected Initializing state inside mutex")
                        listener?.onInitializationFailed(toCloudXError(CloudXErrorCode.INTERNAL_ERROR))
                    }

                    InitializationState.Uninitialized -> {
                        performInitialization(context.applicationContext, configuration, listener)
                    }
                }
            }
        }
    }

}
