/*
 * Configures and starts the AppLovin SDK as a process-wide singleton and passes user ids, app
 * events and privacy flags to it. initializeSdk applies settings to the SDK instance and reports
 * its state without starting it. initLocked records the config and runs the callback-based
 * initialization under a mutex, suspending until the SDK's completion callback resumes it. State
 * is shared across calls: once initLocked stores currentConfig, later calls with a different key
 * or mediation provider fail with ReInitialization. The initialized flag turns true only when the
 * completion callback fires.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.drabenex.xmediator.core.api.entities.AppEvent
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.AdapterConfig
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal object AppLovinInitializer {
    /**
     * Set by initLocked; each later config is compared against it to detect a changed key or
     * provider.
     */
    private var currentConfig: AdapterConfig? = null
    /**
     * Becomes true only in onSdkInitialized; it gates the b2b setting, the initialized-elsewhere
     * warning and the skipSdkInit result.
     */
    private var initialized = false
    /**
     * Makes concurrent initLocked callers run initSdkSuspend one at a time.
     */
    private val initMutex = Mutex()
    /**
     * Replaced on each initializeSdk call, so later setUserId and trackAppEvent logs use that
     * adapter's tag.
     */
    private var logTag = LogTags.appLovin

    /**
     * Prepares the SDK without starting it: it rejects a changed key or provider, then applies
     * settings. With skipSdkInit the result is this object's own initialized flag. Otherwise any
     * mismatches are logged and the result is the SDK's isInitialized.
     */
    fun initializeSdk(
        appLovinAdapterConfig: AdapterConfig,
        context: Context
    ): Either<AdapterLoadError, Boolean> {
        checkReInitialization(appLovinAdapterConfig)?.let {
            return it.error()
        }
        logTag = appLovinAdapterConfig.logTag
        val sdk = AppLovinSdk.getInstance(context)
        applySettings(sdk, appLovinAdapterConfig)
        if (appLovinAdapterConfig.skipSdkInit) return initialized.success()
        validateSdkState(sdk, appLovinAdapterConfig)
        return sdk.isInitialized.success()
    }

    /**
     * Any value whose string form parses as true, such as Boolean true or the text true, yields
     * the coppa error; a missing key or any other value succeeds.
     */
    fun checkCoppa(extras: Map<String, Any?>): Either<AdapterLoadError, Unit> {
        val isChildDirected = extras["com_weldedor_xmediator_is_child_directed"]
        if (isChildDirected?.toString()?.toBoolean() == true) {
            return coppaNotSupportedErrorEvent()
        }
        return Unit.success()
    }

    private fun checkReInitialization(appLovinAdapterConfig: AdapterConfig) =
        if (isReInitializationNecessary(appLovinAdapterConfig)) {
            AdapterLoadError.ReInitialization
        } else {
            null
        }

    /**
     * Example: after initLocked stored key A, a config with key B returns true; while
     * currentConfig is still null both branches fail, so the result is false.
     */
    private fun isReInitializationNecessary(appLovinAdapterConfig: AdapterConfig): Boolean {
        if (appLovinAdapterConfig.skipReInitCheck) return false

        val current = currentConfig
        return when {
            current != null && current.sdkKey != appLovinAdapterConfig.sdkKey -> true
            current != null && current.mediationProvider != appLovinAdapterConfig.mediationProvider -> true
            else -> false
        }
    }

    /**
     * Both checks only log, so initializeSdk continues even when the key differs.
     */
    private fun validateSdkState(sdk: AppLovinSdk, config: AdapterConfig) {
        if (sdk.sdkKey != null && sdk.sdkKey != config.sdkKey) {
            XMediatorLogger.warning(logTag) { sdkKeyMismatchMessage(sdk, config) }
        }
        // The SDK reports initialized while this object's flag is still false, so initialization
        // did not complete through onSdkInitialized.
        if (!initialized && sdk.isInitialized) {
            XMediatorLogger.warning(logTag) { sdkInitializedElsewhereMessage() }
        }
    }

    private fun applySettings(
        sdk: AppLovinSdk,
        config: AdapterConfig
    ) {
        if (config.enableBlackScreenFixes) {
            sdk.settings.setExtraParameter("enable_black_screen_fixes", "true")
        }
        // The b2b list is applied only while this object has not yet seen initialization complete.
        config.disableB2bAdUnitIds?.let { adsToDisable ->
            if (!initialized) {
                XMediatorLogger.debug(config.logTag) { b2bDisableMessage(config) }
                sdk.settings.setExtraParameter("disable_b2b_ad_unit_ids", adsToDisable)
            }
        }
        // An empty map becomes null here, so nothing is logged or set.
        config.extraParams.ifEmpty { null }?.let { params ->
            XMediatorLogger.debug(config.logTag) { extraParamsMessage(params) }
            params.forEach { (key, value) ->
                sdk.settings.setExtraParameter(key, value)
            }
        }
        // Test mode turns the creative debugger on even when creativeDebuggerEnabled is false.
        sdk.settings.isCreativeDebuggerEnabled = config.testMode || config.creativeDebuggerEnabled
        sdk.settings.setVerboseLogging(config.verboseLogging)
        sdk.settings.isMuted = config.muted
        sdk.settings.setShouldFailAdDisplayIfDontKeepActivitiesIsEnabled(false)
        config.userId?.let { sdk.settings.userIdentifier = it }
    }

    private fun sdkKeyMismatchMessage(sdk: AppLovinSdk, config: AdapterConfig) =
        "Sdk was initialized with key: ${sdk.sdkKey} so current key: ${config.sdkKey} will not be used."

    private fun sdkInitializedElsewhereMessage() =
        "Sdk was possibly initialized outside of X3M."

    private fun b2bDisableMessage(config: AdapterConfig) =
        "Disabling B2B ad units: ${config.disableB2bAdUnitIds}"

    /**
     * Builds the init config and takes the start time, then suspends inside wrapCallback until the
     * SDK's completion callback resumes the continuation.
     */
    private suspend fun initSdkSuspend(
        context: Context,
        config: AdapterConfig
    ): Either<AdapterLoadError, Unit> {
        XMediatorLogger.debug(config.logTag) { initMessage() }
        val initializationConfiguration = buildInitConfig(context, config)
        val sdk = AppLovinSdk.getInstance(context)
        // Taken before initialize is called, so the measured latency covers the whole SDK init,
        // including the callback delay.
        val start = SystemClock.elapsedRealtime()
        return wrapCallback { cont ->
            startSdkInit(sdk, initializationConfiguration, start, config, context, cont)
        }
    }

    private fun startSdkInit(
        sdk: AppLovinSdk,
        initializationConfiguration: AppLovinSdkInitializationConfiguration,
        start: Long,
        config: AdapterConfig,
        context: Context,
        cont: SafeContinuation<Either<AdapterLoadError, Unit>>
    ) {
        // The lambda is the completion callback, and it is the only place in this object that
        // resumes the continuation.
        sdk.initialize(initializationConfiguration) { configuration ->
            onSdkInitialized(start, config, context, cont, sdk, configuration)
        }
    }

    /**
     * Marks this object initialized before logging, so any later applySettings call skips the b2b
     * list. The country-code checks here only log, and the continuation is resumed with success
     * after them.
     */
    private fun onSdkInitialized(
        start: Long,
        config: AdapterConfig,
        context: Context,
        cont: SafeContinuation<Either<AdapterLoadError, Unit>>,
        sdk: AppLovinSdk,
        configuration: AppLovinSdkConfiguration
    ) {
        initialized = true
        logInitMetrics(start)
        XMediatorLogger.info(config.logTag) {
            sdkConfigMessage(sdk, configuration)
        }
        // An empty country code is classified by geography: UNKNOWN is logged as a likely network
        // failure, and any other geography as a possible one.
        if (configuration.countryCode.isEmpty()) {
            if (configuration.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.UNKNOWN) {
                XMediatorLogger.warning(config.logTag) { countryCodeUnknownMessage() }
            } else {
                XMediatorLogger.warning(config.logTag) { countryCodeEmptyMessage() }
            }
        }
        BlockVerifier.verifyBlocks(context.classLoader)
        cont.resume(Unit.success())
    }

    private fun logInitMetrics(start: Long) {
        // Example: a start of 1000 and a current time of 1350 give init_latency 350 in the logged
        // JSON.
        val initLatency = SystemClock.elapsedRealtime() - start
        XMediatorLogger.info(Category("NW-MAX-METRICS")) {
            initLatencyJson(initLatency)
        }
    }

    private fun countryCodeEmptyMessage() =
        "Country code EMPTY (possible network failure during init)"

    private fun countryCodeUnknownMessage() =
        "Country code EMPTY and consentFlowUserGeography UNKNOWN (likely network failure during init)"

    private fun initLatencyJson(initLatency: Long) =
        "{\"mediator\":\"Max\",\"init_latency\":$initLatency}"

    private fun sdkConfigMessage(sdk: AppLovinSdk, configuration: AppLovinSdkConfiguration) =
        "Applovin Sdk initialized with config: sdkVersion=${AppLovinSdk.VERSION}, isInitialized=${sdk.isInitialized}, enabledAmazonAdUnitIds=${configuration.enabledAmazonAdUnitIds}, countryCode=${configuration.countryCode}, testMode=${configuration.isTestModeEnabled}, consentFlowUserGeography=${configuration.consentFlowUserGeography}"

    private fun initMessage() = "Init Applovin Sdk"

    private suspend fun buildInitConfig(
        context: Context,
        config: AdapterConfig
    ): AppLovinSdkInitializationConfiguration {
        // Test device ids come back empty unless testMode is on; the plugin version and ad unit
        // ids are added only when present.
        val builder = AppLovinSdkInitializationConfiguration.builder(config.sdkKey)
            .setMediationProvider(config.mediationProvider)
            .setTestDeviceAdvertisingIds(
                fetchTestDeviceIds(context, config.testMode)
            )

        config.pluginVersion?.let { builder.setPluginVersion(it) }

        config.adUnitIds?.let {
            XMediatorLogger.debug(config.logTag) { adUnitsMessage(config) }
            builder.setAdUnitIds(it.toList())
        }
        return builder.build()
    }

    private suspend fun fetchTestDeviceIds(context: Context, testMode: Boolean): List<String> {
        if (!testMode) return emptyList()

        // getAdvertisingIdInfo blocks and must not run on the main thread, so it runs on
        // Dispatchers.Default.
        val advertisingId = withContext(Dispatchers.Default) {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        }
        return listOf(advertisingId)
    }

    private fun adUnitsMessage(config: AdapterConfig) =
        "Init ad units: ${config.adUnitIds}"

    private fun extraParamsMessage(params: Map<String, String>) =
        "Set extra params $params"

    /**
     * The coppa error that checkCoppa returns uses code 100200 and the reason coppa_not_supported.
     */
    private fun coppaNotSupportedErrorEvent(): Either<AdapterLoadError, Unit> {
        return AdapterLoadError.RequestFailed(
            100200,
            "coppa_not_supported",
            "Is child directed set to true but not supported by the network"
        ).error()
    }

    /**
     * Stores the config before taking the lock. A second caller with a different key or provider
     * therefore fails the check instead of waiting. Callers with a matching config run
     * initSdkSuspend one after another.
     */
    suspend fun initLocked(
        context: Context,
        config: AdapterConfig
    ): Either<AdapterLoadError, Unit> {
        checkReInitialization(config)?.let {
            return it.error()
        }
        currentConfig = config
        return initMutex.withLock {
            initSdkSuspend(context, config)
        }
    }

    fun isSdkInitialized(): Boolean {
        return currentConfig?.testMode ?: false
    }

    fun setUserId(activity: Activity, userId: String) {
        XMediatorLogger.debug(logTag) { userIdMessage(userId) }
        AppLovinSdk.getInstance(activity).settings.userIdentifier = userId
    }

    private fun userIdMessage(userId: String) = "Updating user id to: $userId"

    /**
     * When the flag is on, only String, Int, Long, Double and Boolean values are kept, each turned
     * into text, so {level=3, obj=X} becomes {level="3"}. When the flag is off, the raw properties
     * pass through. Null or empty properties send the event without parameters.
     */
    @Suppress("UNCHECKED_CAST")
    fun trackAppEvent(appEvent: AppEvent, activity: Activity) {
        val eventProperties = appEvent.properties?.all
        val properties = if (FeatureFlags.showLoggingEnabled) {
            eventProperties?.mapNotNull { (key, value) ->
                when (value) {
                    is String -> key to value
                    is Int -> key to value.toString()
                    is Long -> key to value.toString()
                    is Double -> key to value.toString()
                    is Boolean -> key to value.toString()
                    else -> null
                }
            }?.toMap()
        } else {
            eventProperties
        }
        XMediatorLogger.debug(logTag) {
            appEventMessage(
                appEvent,
                properties
            )
        }

        AppLovinSdk.getInstance(activity).apply {
            properties.nullIfEmpty()?.let {
                eventService.trackEvent(appEvent.name, it as Map<String, String>)
            } ?: eventService.trackEvent(appEvent.name)
        }
    }

    /**
     * Applies consent from the extras first. Do-not-sell is then set only if the extra is an
     * actual Boolean, so the text true is dropped by the safe cast.
     */
    fun applyPrivacySettings(
        extras: Map<String, Any?>,
        context: Context,
        logTag: Category,
    ) {
        AppLovinConsent.applyAcConsent(extras, context, logTag)

        val doNotSell = extras["com_drabenex_xmediator_do_not_sell"] as? Boolean
        doNotSell?.let {
            XMediatorLogger.debug(logTag) { doNotSellMessage(it) }
            AppLovinPrivacySettings.setDoNotSell(it, context)
        }
    }

    private fun Map<String, Any?>?.nullIfEmpty(): Map<String, Any?>? {
        return if (this == null || this.isEmpty()) return null else this
    }

    /**
     * Logs null and empty properties differently, so the two cases can be told apart.
     */
    private fun appEventMessage(
        appEvent: AppEvent,
        properties: Map<String, Any?>?
    ) = "track app event: ${appEvent.name}, params: ${if (properties == null) null else if (properties.isEmpty()) "empty" else properties}"

    private fun doNotSellMessage(it: Boolean) = "Setting setDoNotSell with value: $it"
}
