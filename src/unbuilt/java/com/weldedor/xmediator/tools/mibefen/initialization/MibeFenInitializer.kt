/*
 * Starts the MibeFen SDK from parsed MibeFenInitParams and suspends the caller until the SDK
 * reports back. initialize hands a SafeContinuation to initializeSdk through wrapCallback.
 * initializeSdk builds the SDK configuration and registers a listener. That listener's success or
 * failure callback resumes the continuation with Unit or with an Initialization error.
 * buildConfiguration always copies the api key and test flag, and the other settings only when
 * they are present.
 */
package com.weldedor.xmediator.tools.mibefen.initialization

import android.content.Context
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.AHSdkDebug
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.MibeFen
import com.mibefen.sdk.engine.InitializationFailureReason
import com.mibefen.sdk.engine.listeners.OnMibeFenInitializationCompleteListener
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.xmediator.tools.mibefen.getLogTag

object MibeFenInitializer {

    /**
     * Completes with Unit on success, or an AdapterLoadError.Initialization error when MibeFen
     * reports failure.
     */
    suspend fun initialize(
        initParams: MibeFenInitParams,
        applicationContext: Context
    ) = run {
        XMediatorLogger.info(Category.getLogTag()) { "Will initialize MibeFen SDK with params: $initParams)" }
        // The continuation is resumed from whichever MibeFen listener callback fires.
        wrapCallback { continuation -> initializeSdk(applicationContext, initParams, continuation) }
    }

    private fun initializeSdk(
        applicationContext: Context,
        params: MibeFenInitParams,
        continuation: SafeContinuation
    ) {
        MibeFen.initialize(
            applicationContext,
            buildConfiguration(params),
            object : OnMibeFenInitializationCompleteListener {
                override fun onSuccess() {
                    XMediatorLogger.info(Category.getLogTag()) { "MibeFen SDK initialized successfully" }
                    // Unit.success is the value initialize returns once the suspended call
                    // resumes.
                    continuation.resume(Unit.success())
                }

                override fun onFailure(reason: InitializationFailureReason) {
                    XMediatorLogger.error(Category.getLogTag()) { "MibeFen SDK initialization failed: ${reason.readableHumanReason}" }
                    // The failure reason is only logged; callers get the same Initialization error
                    // whatever MibeFen reports.
                    continuation.resume(AdapterLoadError.Initialization.error())
                }
            }
        )
    }

    private fun buildConfiguration(params: MibeFenInitParams): AHSdkConfiguration {
        XMediatorLogger.debug(Category.getLogTag()) { "MibeFenInitParams: $params" }

        // The test flag switches MibeFen's debug configuration.
        val configBuilder = AHSdkConfiguration.Builder(params.apiKey)
            .withDebugConfig(AHSdkDebug(params.test))

        // Optional settings reach the builder only when non-null, so a missing parameter leaves
        // the builder's own default in place rather than forcing false or an empty set.
        params.muteAds?.let { muteAds ->
            configBuilder.withMuteAd(muteAds)
        }
        params.ignoreHouseCampaignCreativeIds?.let { ids ->
            configBuilder.withIgnoreHouseCampaignCreativeIds(ids)
        }
        // Each numeric id is converted with AdSdk.valueFrom and the results are spread as varargs;
        // for ids {1, 4}, withTargetedNetworks receives two AdSdk values.
        params.targetedNetworksIds?.let { ids ->
            val mandatoryNetworks = ids.map { AdSdk.valueFrom(it) }
            configBuilder.withTargetedNetworks(*mandatoryNetworks.toTypedArray())
        }
        return configBuilder.build()
    }
}
