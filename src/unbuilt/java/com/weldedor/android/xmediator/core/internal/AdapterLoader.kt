/*
 * Drives one ad adapter through class initialization, instance creation and an ad load, and
 * reports one final outcome to a request callback. load runs the steps in order. It arms the
 * timers, initializes the adapter class, builds the instance parameters, creates the instance and
 * loads it, then maps the result to a LoadFailure or LoadSuccess. Timer callbacks and the load
 * path share the listener field. Whichever path reports a hard failure or a success first clears
 * it, so later outcomes find no listener. The adapter being loaded is kept in loadable so handle
 * can cancel the timers and destroy it.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.internal.AdapterLoadResult.LoadFailure
import com.weldedor.android.xmediator.core.internal.AdapterLoadResult.LoadSuccess
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withContext

/**
 * Each load call overwrites the fields below, and both the timer callbacks and handle read them.
 */
internal class AdapterLoader(
    private val instanceUuid: String,
    private val initializer: AdapterInitializer,
    private val scopeHolder: CoroutineScopeProvider,
    private val application: Application,
    private val activityRef: WeakReference<Activity>,
    private val instantiator: AdapterInstantiator,
    private val clock: Clock,
    private val adapterRegistry: AdapterRegistry2,
    private val loadTracker: AdObjectListener
) : ContinuationHandler {

    /**
     * Only read by the message logged when a success arrives after the listener was already
     * cleared.
     */
    private var partnerName: String? = null

    /**
     * Set just before the adapter's load starts, so handle can destroy an adapter whose load is
     * still in progress.
     */
    private var loadable: Loadable? = null
    private var timeoutJob: DelayedCallback? = null
    private var initTimeoutJob: DelayedCallback? = null

    /**
     * Cleared once a hard failure or a success is delivered; a null value tells later results that
     * the outcome was already reported.
     */
    private var listener: AdRequestCallback? = null

    /**
     * Uses the SDK-wide timeout value as the latency, not the instance's configured timeout,
     * unlike the other timeout reports.
     */
    private fun notifyInitTimeout(info: WaterfallInstanceResolutionInfo) {
        notifyFailure(
            LoadFailure(
                SdkState.timeouts.millis.toDuration(DurationUnit.MILLISECONDS),
                AdapterLoadError.InitTimeout,
                info
            )
        )
    }

    private fun notifyTimeout(info: WaterfallInstanceResolutionInfo) {
        notifyFailure(LoadFailure(info.adapterConfiguration.timeout, AdapterLoadError.Timeout, info))
    }

    private fun loadTag(source: WaterfallInstanceResolutionInfo): String =
        "($instanceUuid) ${source.adapterConfiguration.name} (iid:${source.adapterConfiguration.id}) ${source.adapterConfiguration}"
    private fun loadedMessage(): String = "Loaded"
    private fun loadingMessage(): String = "Loading"
    private fun lateErrorMessage(): String =
        "($instanceUuid) $partnerName loaded after failure was notified, destroying adapter"
    private fun loadFailedTag(loadResult: Either.Error<*>): String = "Failed to load. Error: ${loadResult.error}"

    private fun loadInfoMessage(
        source: WaterfallInstanceResolutionInfo,
        message: () -> String
    ): String = "($instanceUuid) ${source.adapterConfiguration.name} (iid:${source.adapterConfiguration.id}) ${message()}"

    private fun logLoadInfo(
        source: WaterfallInstanceResolutionInfo,
        message: () -> String
    ) {
        XMediatorLogger.info(LogTags.loadManager) {
            loadInfoMessage(source, message)
        }
    }

    /**
     * With the init-timeout toggle on, two timers run: one reports InitTimeout and is cancelled
     * once the class is initialized, and the other reports Timeout. With it off, a single load
     * timer is armed whose callback reports InitTimeout until scheduleTimeoutAfterLoading swaps it
     * to report Timeout.
     */
    private fun scheduleTimeouts(
        source: WaterfallInstanceResolutionInfo
    ) {
        if (XMediatorToggles.adapterInitTimeout) {
            initTimeoutJob?.schedule { notifyInitTimeout(source) }
            timeoutJob?.schedule { notifyTimeout(source) }
        } else {
            timeoutJob?.schedule { notifyInitTimeoutAt(source) }
        }
    }

    /**
     * Only needed for the single-timer mode; with the toggle on, the separate timers already
     * report the matching error.
     */
    private fun scheduleTimeoutAfterLoading(source: WaterfallInstanceResolutionInfo) {
        if (!XMediatorToggles.adapterInitTimeout) {
            timeoutJob?.callback = {
                notifyTimeoutAt(source)
            }
        }
    }

    /**
     * Both timers are cancelled before destruction, so no timeout is reported for an adapter being
     * torn down; destroy runs on the default dispatcher.
     */
    override suspend fun handle() {
        val toDestroy = loadable
        timeoutJob?.cancel()
        initTimeoutJob?.cancel()
        if (null != toDestroy) {
            withContext(scopeHolder.defaultDispatcher) { toDestroy.destroy() }
        }
        loadable = null
    }

    /**
     * A null listener means a hard failure was already reported, for example a timeout that fired
     * first. With the toggle on, the late adapter is then destroyed rather than kept. Otherwise
     * the success is delivered once and the listener is cleared.
     */
    private suspend fun handleRequest(loadResult: Either.Success<LoadSuccess>) {
        val safeListener = listener
        if (safeListener == null) {
            if (XMediatorToggles.isDestroyAdapterLeakFixEnabled) {
                XMediatorLogger.debug(LogTags.loadManager) {
                    lateErrorMessage()
                }
                val safeLoadable = loadable
                if (safeLoadable != null) {
                    withContext(scopeHolder.defaultDispatcher) { safeLoadable.destroy() }
                }
                loadable = null
            }
        } else {
            safeListener.onAdded(loadResult.value)
            listener = null
        }
    }

    /**
     * Timers are cancelled here only under the init-timeout toggle.
     */
    private fun notifyFailure(loadFailure: LoadFailure) {
        if (XMediatorToggles.adapterInitTimeout) {
            initTimeoutJob?.cancel()
            timeoutJob?.cancel()
        }
        if (XMediatorToggles.isInstanceSoftTimeoutEnabled) {
            // The listener stays registered so a later result can still be delivered
            listener?.onSoftFailure(loadFailure)
        } else {
            // Clearing the listener makes a success that arrives later take the no-listener path
            // in handleRequest.
            listener?.onRemoved(loadFailure)
            listener = null
        }
    }

    private fun notifyTimeoutAt(source: WaterfallInstanceResolutionInfo) {
        notifyFailure(LoadFailure(source.adapterConfiguration.timeout, AdapterLoadError.Timeout, source))
    }

    private fun notifyInitTimeoutAt(source: WaterfallInstanceResolutionInfo) {
        notifyFailure(LoadFailure(source.adapterConfiguration.timeout, AdapterLoadError.InitTimeout, source))
    }

    /**
     * The same latency measured by load is attached to both failure and success.
     */
    private fun toLoadResult(
        fromAdapter: Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>,
        source: WaterfallInstanceResolutionInfo,
        elapsed: Duration
    ): Either<LoadFailure, LoadSuccess> {
        val result: Either<LoadFailure, LoadSuccess>
        when (fromAdapter) {
            is Either.Error -> {
                logLoadInfo(source) { loadFailedTag(fromAdapter) }
                result = LoadFailure(
                    latencyMillis = elapsed,
                    error = fromAdapter.error,
                    request = source
                ).error()
            }

            is Either.Success -> {
                logLoadInfo(source) { loadedMessage() }
                val (adapter, loadInfo) = fromAdapter.value
                val mediationKey = source.adapterConfiguration.mediationKey
                // When no ad space is stored for the mediation key, an AdSpace with that key and
                // empty data is used, so a success always carries a placement.
                val placementData = AdSpaceStore.spaces[mediationKey.value]
                val placement =
                    placementData ?: AdSpace(mediationKey.value, mapOf())
                val loaded = LoadSuccess(
                    latencyMillis = elapsed,
                    adapter = adapter,
                    loadInfo = loadInfo,
                    request = source,
                    servedFromPlacement = placement
                )
                result = loaded.success()
            }
        }
        return result
    }

    private suspend fun loadAdapter(
        adapter: Loadable,
        source: WaterfallInstanceResolutionInfo
    ): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        // Stored before loading so a concurrent handle call can destroy it mid-load.
        loadable = adapter
        scheduleTimeoutAfterLoading(source)
        val loadResult = withContext(scopeHolder.defaultDispatcher) { adapter.load() }
        return when (loadResult) {
            is Either.Error -> {
                // A failed load destroys the adapter; if destruction also fails, its error
                // replaces the load error in the result.
                val destroyResult = withContext(scopeHolder.defaultDispatcher) { adapter.destroy() }
                when (destroyResult) {
                    is Either.Error -> destroyResult.error.error()
                    is Either.Success -> loadResult.error.error()
                }
            }

            is Either.Success -> loadResult.value.success()
        }
    }

    /**
     * Timers and the listener are set before any work, so a hang during class initialization can
     * still time out.
     */
    @Suppress("LongParameterList")
    suspend fun load(
        request: WaterfallInstanceResolutionInfo,
        listener: AdRequestCallback,
        loadTimeout: DelayedCallback,
        initializerTimeout: DelayedCallback,
        customProperties: CustomProperties
    ) {
        val configuration = request.adapterConfiguration
        partnerName = configuration.name
        XMediatorLogger.debug(LogTags.loadManager) {
            loadTag(request)
        }
        timeoutJob = loadTimeout
        if (XMediatorToggles.adapterInitTimeout) {
            this.initTimeoutJob = initializerTimeout
        }
        this.listener = listener
        scheduleTimeouts(request)
        // Latency is measured from here, so it covers class initialization and instance creation
        // as well as the load; a start of 1000 and an end of 1450 give 450 ms.
        val startMillis = clock.uptimeMillis()
        val initialized = when (val match = initializer.initialize(configuration.classname)) {
            is Either.Error -> match.error.error()
            is Either.Success -> {
                val userAdapterClass = match.value
                val prepared = withContext(scopeHolder.defaultDispatcher) {
                    userAdapterClass.initialize(application, configuration)
                }
                when (prepared) {
                    is Either.Error -> prepared.error.error()
                    is Either.Success -> userAdapterClass.success()
                }
            }
        }
        val instantiated = when (initialized) {
            is Either.Error -> initialized.error.error()
            is Either.Success -> {
                val userAdapterClass = initialized.value
                loadTracker.onAdapterInitialized(configuration.classname)
                // Reaching this point ends the init phase; the call has no effect when no init
                // timer was stored.
                initTimeoutJob?.cancel()
                logLoadInfo(request) { loadingMessage() }
                // Parameters cached under the configured id are merged with the instance's own ones
                val paramsId = configuration.params["local_params_id"] as? String ?: ""
                val sharedCacheAdapterParams = LocalParamsCache.byId[paramsId]
                // Instance params win on shared keys: a cached {a:1, b:2} merged with {b:3,
                // local_params_id:x} gives {a:1, b:3, local_params_id:x}.
                val mergedParams = (sharedCacheAdapterParams ?: emptyMap()) + configuration.params
                // The cached entry is consumed, so it applies to a single load.
                LocalParamsCache.byId.remove(paramsId)
                // The id key itself is dropped, and the instance identifiers are written last,
                // overwriting any params with the same names.
                val localParams = HashMap<String, Any>(mergedParams.filterKeys { it != "local_params_id" }).apply {
                    put("ad_instance_uuid", instanceUuid)
                    put("ad_instance_partner_name", configuration.name)
                    put("ad_instance_iid", configuration.id)
                    customProperties.getString("app_ad_space")?.let { put("adapter_ad_space", it) }
                }
                val adapterRequest = AdapterRequest(
                    id = configuration.id,
                    name = configuration.name,
                    classname = configuration.classname,
                    mediationKey = configuration.mediationKey,
                    reportSubNetwork = configuration.reportSubNetwork,
                    enableAutoRefresh = configuration.enableAutoRefresh,
                    params = localParams,
                    ecpm = configuration.ecpm,
                    timeout = configuration.timeout,
                    confidence = configuration.confidence,
                    notifyParams = configuration.notifyParams,
                    mode = configuration.mode,
                    priority = configuration.priority,
                    cacheable = configuration.cacheable
                )
                instantiator.create(userAdapterClass, adapterRequest, application, activityRef)
            }
        }
        val loadResult = when (instantiated) {
            is Either.Error -> instantiated.error.error()
            is Either.Success -> loadAdapter(instantiated.value, request)
        }
        // Taken after the load result is known, whether it is a success or an error from any
        // stage.
        val elapsed = (clock.uptimeMillis() - startMillis).toDuration(DurationUnit.MILLISECONDS)
        val merged = toLoadResult(loadResult, request, elapsed)
        // Cancelled before reporting so the load timer cannot fire after the outcome is delivered.
        timeoutJob?.cancel()
        when (merged) {
            is Either.Success -> handleRequest(merged)

            is Either.Error -> {
                val error = merged.error
                // If a timeout already cleared the listener, this failure is not reported again.
                this.listener?.onRemoved(error)
                this.listener = null
            }
        }
    }

}
