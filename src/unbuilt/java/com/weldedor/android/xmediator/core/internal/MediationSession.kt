/*
 * Drives SDK initialization: initialize guards repeated calls, fills ServiceLocator with global
 * dependencies on the first attempt, then on an IO coroutine loads test modes, stores the
 * advertising ID and calls startMediation, which builds an SdkInitializer and launches it in that
 * initializer's scope. InitState is the record shared across calls, where initKey, initStarted and
 * initRequested decide whether a later call is rejected, replays a cached success or takes the
 * retry path. recordResult and the wrapped callbacks store outcomes that status reads, while
 * ServiceLocator.initialized works as a reentry lock that the callback wrapper releases after each
 * reported result.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import androidx.room.Room
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.AppLifecycleLogger
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.domain.context.TopActivitiesLifecycleCallbacks
import com.weldedor.android.xmediator.core.domain.context.TopActivityProvider
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MediationSession : Initializer {
    /**
     * Derived purely from state. For example, before any call initRequested is false, so
     * NOT_ATTEMPTED; once the first attempt sets it, INITIALIZING; after RequestFailed is
     * recorded, reinitFailed becomes false (non-null) with no success, so FAILED.
     */
    override val status: InitStatus
        get() = state.run {
            when {
                !initRequested.get() -> InitStatus.NOT_ATTEMPTED
                // Neither a success nor a recorded error yet, meaning an attempt is in flight.
                successResult == null && reinitFailed == null -> InitStatus.INITIALIZING
                successResult != null -> InitStatus.INITIALIZED
                else -> InitStatus.FAILED
            }
        }

    /**
     * Mutable per-session record that decides how a later initialize call is routed; its plain
     * vars are written from the coroutines launched in this class.
     */
    class InitState {
        var successResult: InitResult.Success? = null
        /**
         * Stays null until an error is recorded; any non-null value, even false, makes status
         * report FAILED when no success exists.
         */
        var reinitFailed: Boolean? = null
        /**
         * Latest mediation result, kept so that a repeated initialize with the same key can replay
         * it.
         */
        var mediationResult: MediationResult? = null

        /**
         * Key of the current or last successful attempt; a different key on a later call is
         * rejected with ReInit.
         */
        var initKey: String? = null
        /**
         * True from the moment an attempt starts until an error resets it; it guards against
         * concurrent duplicate starts.
         */
        val initStarted = AtomicBoolean(false)
        /**
         * Never reset, so once set, every later attempt goes through initWithRetry instead of
         * rebuilding dependencies.
         */
        val initRequested = AtomicBoolean(false)

        /**
         * Errors reopen the session by clearing initKey and initStarted, so the next initialize
         * call may use any key and will retry; a success is only cached, and initStarted stays
         * true.
         */
        fun recordResult(result: InitResult) {
            when (result) {
                InitResult.Error.AppDisabled,
                InitResult.Error.ReInit,
                InitResult.Error.RequestFailed,
                -> {
                    initKey = null
                    initStarted.set(false)
                    reinitFailed = false
                }

                is InitResult.Success -> successResult = result
            }
        }
    }

    val state = InitState()

    override fun initialize(
        activity: Activity,
        initKey: String,
        settings: InitSettings,
        onInit: (InitResult) -> Unit,
        onMediation: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.debug(Category.initialization) { "Called PreInitSettingsInitializer #initialize" }
        // When this check is true, ReInit is reported straight to onInit, leaving both state and
        // the initialized flag untouched.
        if (ServiceLocator.logInitializationState()) {
            return onInit(InitResult.Error.ReInit)
        }
        // Only one call at a time gets past this point. A concurrent call receives ReInit through
        // the raw onInit, so it does not release the flag held by the running call.
        if (!ServiceLocator.initialized.compareAndSet(false, true)) {
            return onInit(InitResult.Error.ReInit)
        }
        val application = activity.application
        ServiceLocator.application = application
        ServiceLocator.appKey = initKey
        ServiceLocator.deviceId = settings.clientVersion

        ApiLoggingInterceptor.instance.let {
            InterceptorRegistry.register(it)
        }

        // Registers activity tracking and sets ServiceLocator.activityProvider, built from the
        // passed activity plus a TopActivityProvider, before any background work starts.
        TopActivitiesLifecycleCallbacks.registerWith(activity)
        ServiceLocator.activityProvider = ToggleableActivityProvider(
            defaultActivityProvider = DefaultActivityProvider(activity),
            topActivityProvider = TopActivityProvider()
        )

        // Every outcome reported through this wrapper also clears ServiceLocator.initialized,
        // letting the next initialize call pass the reentry check.
        val callback: (InitResult) -> Unit = {
            onInit(it)
            ServiceLocator.initialized.set(false)
        }
        // Example: a success with key "A" keeps initKey = "A", so a later call with "B" is
        // rejected; after an error initKey is null, so "B" would be accepted.
        val initKeyPreviouslySets = state.initKey != null && state.initKey != initKey
        if (initKeyPreviouslySets) {
            XMediatorLogger.warning(Category.initialization) { "Mediation reinitialization failure, with key $initKey" }
            return callback(InitResult.Error.ReInit)
        }

        state.initKey = initKey
        // Same key while an attempt has already started: a cached success is replayed together
        // with the last mediation result, otherwise the call only logs and returns without
        // reporting anything.
        if (state.initStarted.getAndSet(true)) {
            val onInit2: (InitResult.Success) -> Unit = {
                XMediatorLogger.debug(Category.initialization) { "Mediation Init was called again, with same key" }
                callback(it)
                CoroutineScope(Dispatchers.Main).launch {
                    // The stored mediation result is replayed on the main thread, after the
                    // success callback, and only if one has arrived.
                    state.mediationResult?.let { result -> onMediation(result) }
                }
            }
            val successResult = state.successResult
            if (successResult != null) {
                onInit2(successResult)
            } else {
                XMediatorLogger.warning(Category.initialization) { "Initialization was called again while a previous one was still in progress" }
            }
            return
        }

        // A previous attempt failed: retry with the already prepared dependencies
        if (state.initRequested.getAndSet(true)) {
            // This path skips the dependency setup below, reusing the fetcher and holders that the
            // first attempt installed.
            initWithRetry(
                activity = activity,
                settings = settings,
                initKey = initKey,
                onInit = callback,
                onMediation = onMediation,
            )
            return
        }

        // From here on, setup runs only once per process lifetime of this session, on the first
        // attempt.
        SessionStoreHolder.sessionStore = ServiceLocator.sessionStore.value

        if (XMediatorToggles.devicePropertiesEnabled) {
            val devicePropertiesService = ServiceLocator.devicePropertiesService.value
            val sessionStore = devicePropertiesService.sessionStore
            // Reuses the shared Room database if it exists, otherwise builds one under a lock on
            // XMediatorDatabase and publishes it; fallbackToDestructiveMigration makes Room
            // recreate tables instead of failing when no migration path is defined.
            val database = XMediatorDatabase.instance ?: synchronized(XMediatorDatabase) {
                Room.databaseBuilder(application.applicationContext, XMediatorDatabase::class.java, "xmediator_db")
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { XMediatorDatabase.instance = it }
            }
            // The repository is given the same session store that the device properties service
            // holds.
            devicePropertiesService.repository = DevicePropertiesRepository(
                database,
                sessionStore,
                CoroutineScopeProvider().dispatcher.value,
                DevicePropertyMappers.mapper,
            )
        }

        if (XMediatorToggles.adapterVersionsEnabled) {
            ServiceLocator.adapterStatusProvider.load(application.applicationContext)
        }

        // User properties are pushed to the placement repository only when the settings supply
        // them.
        settings.userProperties?.let { ServiceLocator.placementRepository.updateUserProperties(it) }
        // This fetcher is stored globally; initWithRetry and SdkInitializer both use it later.
        ServiceLocator.fetcher = SettingsFetcher(
            config = SettingsFetchConfig(
                test = settings.test,
                verbose = settings.verbose,
                settings = ServiceLocator.sdkConfig.value,
                waterfallClient = ServiceLocator.waterfallClient.value,
                placementRepository = ServiceLocator.placementRepository,
            ),
            placementRepositoryImpl = ServiceLocator.placementRepositoryImpl.value,
            appSessionManager = ServiceLocator.sharedState.value,
            eventStore = ServiceLocator.eventStoreAccess.value,
            fileSystemStore = ServiceLocator.fileSystemStore()
        )

        // These steps run in sequence, so test modes and the advertising ID are in place before
        // startMediation builds the init request.
        CoroutineScope(Dispatchers.IO).launch {
            initTestModes(activity)
            storeAdvertisingId(activity)
            startMediation(activity, settings, callback, onMediation)
        }
    }

    /**
     * The override test mode is loaded only when the developer-settings toggle is on; the base
     * test mode always loads afterward from the same storage.
     */
    private suspend fun initTestModes(activity: Activity) {
        if (XMediatorToggles.debuggingSuiteDeveloperSettings) {
            DeveloperSettingsHelper.initOverrideTestMode(storageOf(activity))
        }
        DeveloperSettingsHelper.initTestMode(storageOf(activity))
    }

    private suspend fun storeAdvertisingId(activity: Activity) {
        val advertisingIdFetcher = AdvertisingIdFetcher()
        val application = activity.applicationContext as Application
        // The lookup runs on the IO dispatcher, so it never blocks the caller's thread.
        val advertisingId = withContext(Dispatchers.IO) {
            advertisingIdFetcher.fetch(application)
        }
        // The key is the enum name lowercased with Locale.US, giving "ads_ifa" regardless of
        // device locale.
        val entry = DeviceParameterKey.ADS_IFA.name.lowercase(Locale.US) to advertisingId
        DeviceParameters.registry.values[entry.first] = entry.second
    }

    /**
     * Retry path used after a failed attempt: it logs the retry, refreshes settings through the
     * existing fetcher on IO, then runs startMediation with the already-wrapped callback.
     */
    private fun initWithRetry(
        activity: Activity,
        settings: InitSettings,
        initKey: String,
        onInit: (InitResult) -> Unit,
        onMediation: (MediationResult) -> Unit,
    ) {
        XMediatorLogger.info(Category.initialization) {
            getRetryMessage(
                initKey, settings
            )
        }
        CoroutineScope(Dispatchers.IO).launch {
            ServiceLocator.fetcher.fetch()
            ServiceLocator.fetcher.fetch()
            startMediation(activity, settings, onInit, onMediation)
        }
    }

    companion object {
        /**
         * Builds the retry log line from the key, the app version name and the client version in
         * the settings.
         */
        private fun getRetryMessage(
            initKey: String,
            settings: InitSettings
        ) = "Retrying Init XMediator 1.168.1 | AppKey: $initKey | AppVersion: ${ServiceLocator.versionName.value} | Client version: ${settings.clientVersion}"
    }

    /**
     * Builds and launches SdkInitializer unless the app is disabled; both callbacks are wrapped so
     * that state records each outcome before the caller sees it.
     */
    private fun startMediation(
        activity: Activity,
        settings: InitSettings,
        onInit: (InitResult) -> Unit,
        onMediation: (MediationResult) -> Unit
    ) {
        // Recording AppDisabled clears initKey and initStarted, so a later call goes through the
        // retry path.
        if (XMediatorToggles.isAppDisabled) {
            XMediatorLogger.debug(Category.initialization) { "App disabled, skipping initialization" }
            InitResult.Error.AppDisabled.also { result ->
                state.recordResult(result)
                onInit(result)
            }
            return
        }

        val testEnabled = SettingsResolver.resolve(settings).testEnabled
        val verboseEnabled = SettingsResolver.resolve(settings).verboseEnabled
        val application = activity.application
        // A weak reference lets the activity be collected even if the initializer outlives it.
        val activityRef = WeakReference(activity)

        // Dependencies come from ServiceLocator's lazy holders, so this call creates any of them
        // that were not yet built.
        SdkInitializer(
            ServiceLocator.sessionStore.value,
            ServiceLocator.coroutineScopeProvider.value,
            InitRequestFactory(
                testEnabled,
                verboseEnabled,
                ServiceLocator.sdkConfig.value,
                ServiceLocator.waterfallClient.value,
                ServiceLocator.deviceInfoProvider.value,
                ServiceLocator.networkMonitor.value,
                ServiceLocator.placementRepository,
                ServiceLocator.sessionStore.value,
                ServiceLocator.featureFlags.value,
                ServiceLocator.consentRepository.value,
                ServiceLocator.abTestService.value,
            ),
            ServiceLocator.adapterRegistry.value,
            ServiceLocator.initEventListener.value,
            application,
            activityRef,
            ServiceLocator.userRepository.value,
            ServiceLocator.devicePropertiesService.value,
            ServiceLocator.placementRepository,
            ServiceLocator.networkClient.value,
            ServiceLocator.appStateRepository.value,
            NetworkInitializer(
                ServiceLocator.applicationScope.value,
                ServiceLocator.mediationNetworkRepository.value,
                ServiceLocator.adapterConfigRepository.value,
                ServiceLocator.biddingRepository.value,
                ServiceLocator.networkInitTracker.value,
                ServiceLocator.sdkConfig.value,
                ServiceLocator.placementRepository,
                ServiceLocator.waterfallClient.value,
                ServiceLocator.deviceInfoProvider.value,
                testEnabled,
                verboseEnabled,
                ServiceLocator.networkMonitor.value,
                ServiceLocator.featureFlags.value,
                ServiceLocator.userConsentProvider.value,
            ),
            AppLifecycleLogger(),
            ServiceLocator.crashReporter.value,
            ServiceLocator.placementCache.value,
            ServiceLocator.waterfallCache.value,
            ServiceLocator.eventTracker.value,
            ServiceLocator.debuggingSuiteRepository.value,
            ServiceLocator.sdkConfig.value,
            ServiceLocator.analyticsService.value,
            ServiceLocator.gestureDetector.value,
            storageOf(application),
            ServiceLocator.featureFlags.value,
            ServiceLocator.lifecycleObserver.value,
            ServiceLocator.sessionTracker.value,
            AdapterStatsReporter(
                AdapterStatsAggregator(
                    ServiceLocator.adapterStatsSource.value,
                    ServiceLocator.errorReporter.value,
                    ServiceLocator.metricsStore.value,
                )
            ),
            ServiceLocator.impressionRepository.value,
            ServiceLocator.consentRepository.value,
            ServiceLocator.fetcher,
            ServiceLocator.mediationCoordinator,
            ServiceLocator.reportingService.value,
            ServiceLocator.logUploader.value,
            ServiceLocator.cmpProvider.value,
            ServiceLocator.adQualityProvider.value,
            ServiceLocator.eventStoreAccess.value,
            ServiceLocator.healthCheckCollector.value,
            ServiceLocator.healthCheckGateResolver.value,
            InstallTrackingHandler(ServiceLocator.installTracker.value),
        ).also { s ->
            val onInitResult: (InitResult) -> Unit = { r ->
                state.recordResult(r)
                onInit(r)
            }
            // Storing the result before forwarding it is what lets a later same-key initialize
            // call replay it.
            val onMediationResult: (MediationResult) -> Unit = { result ->
                state.mediationResult = result
                onMediation(result)
            }
            // Initialization runs in the SdkInitializer's own scope rather than the IO coroutine
            // that called this method.
            s.scope.launch {
                s.initialize(settings, onInitResult, onMediationResult)
            }
        }
    }
}
