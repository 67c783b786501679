/*
 * Wraps one ad network so that its setup runs in a single shared background job, and so that every
 * adapter it creates receives the caller's parameters plus consent entries. initialize asks the
 * network whether it is already set up and returns at once if so. Otherwise it returns a stored
 * failure, or starts or reuses the job under a mutex, waits for it, and returns initResult. The
 * create methods copy the caller's map and add consent data. They forward to the network only when
 * it is a MediationNetwork, and otherwise return UnsupportedType.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class NetworkAdapter2(
    private val network: InitializableNetwork,
    private val scopeProvider: CoroutineScopeProvider,
    private val settings: EarlyInitializer,
    private val consentProvider: ConsentProvider,
    private val tracker: Clock,
    private val userPropertiesHolder: Scheduler,
) {

    /**
     * Outcome read by initialize. It is checked for assignment before the early error return, but
     * read directly after initJob finishes.
     */
    private lateinit var initResult: Either<AdapterLoadError, Unit>
    /**
     * Job shared by all concurrent initialize callers. It is replaced only when unassigned or no
     * longer active.
     */
    private lateinit var initJob: Job
    /**
     * Makes the check and the launch of initJob one step, so two callers arriving together cannot
     * both launch a job.
     */
    private val initMutex = Mutex()

    suspend fun initialize(
        initPartner: InitPartner,
        application: Application,
        activityRef: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> {
        val adapterParams = buildAdapterParameters(initPartner)
        // A failure from the network's own status query ends the call with that error, and no job
        // is started.
        val isInitialized = when (val result = network.isInitialized(adapterParams, application)) {
            is Either.Error -> return result.error.error()
            is Either.Success -> result.value
        }
        if (isInitialized) {
            return Unit.success()
        }

        // A stored error returns without retrying. A stored success does not return here and falls
        // through to the job check.
        if (::initResult.isInitialized && initResult is Either.Error) {
            return initResult
        }

        initMutex.withLock {
            // Example: the first caller launches, and a second caller arriving while the job runs
            // sees isActive and only joins it. A caller arriving after the job finished, while the
            // network still reports not initialized, launches a new job.
            if (!::initJob.isInitialized || !initJob.isActive) {
                // A fresh scope on the IO dispatcher, not the caller's. Cancelling a waiting
                // caller stops only its join, not the shared job.
                val initScope = CoroutineScope(scopeProvider.ioDispatcher)
                initJob = initScope.launch { initializeCoroutine(
                    network = network,
                    application = application,
                    activity = activityRef,
                    initPartner = initPartner
                )}
            }
        }

        // wait for the shared init job outside the lock
        initJob.join()
        return initResult
    }

    /**
     * Builds initialization parameters from the partner's map, leaving that map untouched because
     * it is copied first.
     */
    suspend fun buildAdapterParameters(initPartner: InitPartner): Map<String, Any?> {
        val webClientWrapper = consentProvider.provide()
        val userProperties = userPropertiesHolder.userProperties.get()

        // Consent entries are written over partner entries of the same key. adapter_user_id is
        // added last, and only when a user id is present.
        return initPartner.params.toMutableMap().apply {
            addConsentParameters(this, webClientWrapper, userProperties)
            userProperties.userId?.let { put("adapter_user_id", it) }
        }
    }

    /**
     * The create methods below share this shape: copy params, merge consent and extras, then
     * delegate. Networks that are not MediationNetwork get UnsupportedType.
     */
    suspend fun createInterstitialAdapter(params: Map<String, Any?>, application: Application, activityRef: WeakReference<Activity>) =
        if (network is MediationNetwork) {
            val webClientWrapper = consentProvider.provide()
            val userProperties = userPropertiesHolder.userProperties.get()
            // Copied so the caller's map is never mutated.
            val mutableParams = params.toMutableMap()
            addConsentParameters(mutableParams, webClientWrapper, userProperties)
            network.createInterstitialAdapter(mutableParams, application, activityRef)
        } else {
            AdapterLoadError.UnsupportedType.error()
        }

    suspend fun createNativeAdapter(params: Map<String, Any?>, application: Application, activityRef: WeakReference<Activity>) =
        if (network is MediationNetwork) {
            val webClientWrapper = consentProvider.provide()
            val userProperties = userPropertiesHolder.userProperties.get()
            val mutableParams = params.toMutableMap()
            addConsentParameters(mutableParams, webClientWrapper, userProperties)
            network.createNativeAdapter(mutableParams, application, activityRef)
        } else {
            AdapterLoadError.UnsupportedType.error()
        }

    suspend fun createRewardedAdapter(params: Map<String, Any?>, application: Application, activityRef: WeakReference<Activity>) =
        if (network is MediationNetwork) {
            val webClientWrapper = consentProvider.provide()
            val userProperties = userPropertiesHolder.userProperties.get()
            val mutableParams = params.toMutableMap()
            addConsentParameters(mutableParams, webClientWrapper, userProperties)
            network.createRewardedAdapter(mutableParams, application, activityRef)
        } else {
            AdapterLoadError.UnsupportedType.error()
        }

    /**
     * Unlike the other create methods, this one reads no user properties and skips
     * AdapterParamsExtras. It also stores the economic area's value rather than the object, and
     * adds toggle flags.
     */
    suspend fun createAppOpenAdapter(params: Map<String, Any?>, application: Application, activityRef: WeakReference<Activity>) =
        if (network is MediationNetwork) {
            val webClientWrapper = consentProvider.provide()
            val mutableParams = params.toMutableMap()
            val consent = ConsentConfiguration(
                hasUserConsent = webClientWrapper.consent.hasUserConsent,
                doNotSell = webClientWrapper.consent.doNotSell,
                economicArea = webClientWrapper.economicArea,
                isChildDirected = webClientWrapper.consent.isChildDirected
            )
            val consentParams = LinkedHashMap<String, Any>()
            consent.hasUserConsent?.let { consentParams["com_drabenex_xmediator_has_user_consent"] = it }
            consent.doNotSell?.let { consentParams["com_drabenex_xmediator_do_not_sell"] = it }
            consent.isChildDirected?.let { consentParams["com_weldedor_xmediator_is_child_directed"] = it }
            consent.economicArea?.let { consentParams["com_drabenex_xmediator_economic_area"] = it.value }
            mutableParams.putAll(consentParams)
            // Example: a toggle named adapter_x becomes the entry adapter_x = true, while a toggle
            // not starting with adapter_ is skipped.
            val paramsWithToggles = mutableParams.toMutableMap().apply {
                XMediatorToggles.all
                    .filter { it.startsWith("adapter_") }
                    .forEach { put(it, true) }
            }
            network.createAppOpenAdapter(paramsWithToggles, application, activityRef)
        } else {
            AdapterLoadError.UnsupportedType.error()
        }

    suspend fun createBannerAdapter(size: Banner.Size, params: Map<String, Any?>, application: Application, activityRef: WeakReference<Activity>) =
        if (network is MediationNetwork) {
            // The public banner size is converted to the domain size before delegating.
            val bannerSize = BannerSize.from(size)
            val webClientWrapper = consentProvider.provide()
            val userProperties = userPropertiesHolder.userProperties.get()
            val mutableParams = params.toMutableMap()
            addConsentParameters(mutableParams, webClientWrapper, userProperties)
            network.createBannerAdapter(bannerSize, mutableParams, application, activityRef)
        } else {
            AdapterLoadError.UnsupportedType.error()
        }

    /**
     * Mutates params in place and returns the same map. A null consent field leaves its key
     * absent, so any value the caller supplied under that key survives.
     */
    private fun addConsentParameters(
        params: MutableMap<String, Any?>,
        webClientWrapper: WebClientWrapper,
        userProperties: UserProperties
    ): MutableMap<String, Any?> {
        webClientWrapper.consent.hasUserConsent?.let { params["com_drabenex_xmediator_has_user_consent"] = it }
        webClientWrapper.consent.doNotSell?.let { params["com_drabenex_xmediator_do_not_sell"] = it }
        webClientWrapper.consent.isChildDirected?.let { params["com_weldedor_xmediator_is_child_directed"] = it }
        webClientWrapper.economicArea?.let { params["com_drabenex_xmediator_economic_area"] = it }
        // Runs after the consent keys are written, so any keys it writes under the same names win.
        AdapterParamsExtras.addTo(params)
        // Custom properties are sent only while this toggle is on, and otherwise no
        // adapter_user_custom_properties key is added.
        if (XMediatorToggles.sendUserCustomPropertiesToAdapters) {
            params["adapter_user_custom_properties"] = userProperties.customProperties.all
        }
        return params
    }
}
