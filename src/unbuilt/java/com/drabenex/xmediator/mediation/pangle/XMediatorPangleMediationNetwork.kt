/*
 * Adapts the Pangle SDK to the mediator as a waterfall mediation network whose adapters load ads
 * from parsed parameters. Each create*Adapter call parses load params, pushes their consent into
 * the shared ConsentPangle instance, and wraps the parsed params in a format-specific adapter.
 * Initialization follows the same path as the client-bidding network: parse init params, apply
 * consent, build a PAGConfig, and resume the suspended call from PAGSdk.init's callback.
 */
package com.drabenex.xmediator.mediation.pangle

import android.app.Activity
import android.app.Application
import android.content.Context
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleBannerAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleInterstitialAdapter
import com.drabenex.xmediator.mediation.pangle.adapter.mediation.PangleRewardedAdapter
import com.drabenex.xmediator.mediation.pangle.entities.PangleInitParams
import com.drabenex.xmediator.mediation.pangle.entities.PangleLoadParams
import com.drabenex.xmediator.mediation.pangle.utils.ConsentPangle
import com.drabenex.xmediator.mediation.pangle.utils.applyDoNotSell
import com.drabenex.xmediator.mediation.pangle.utils.applyUserConsent
import com.drabenex.xmediator.mediation.pangle.utils.pangleCategory
import java.lang.ref.WeakReference

internal class XMediatorPangleMediationNetwork : MediationNetwork {

    companion object {
        /**
         * As a companion member it can still call the private buildConfig of the instance passed
         * in. Both callbacks resume safeContinuation: success resumes with Unit, and fail logs
         * code and msg, then resumes with AdapterLoadError.Initialization.
         */
        private fun initializePangle(
            context: Context,
            mediationNetwork: XMediatorPangleMediationNetwork,
            params: PangleInitParams,
            safeContinuation: SafeContinuation
        ) {

            PAGSdk.init(
                context,
                mediationNetwork.buildConfig(params), object : PAGSdk.PAGInitCallback {
                    override fun success() {
                        XMediatorLogger.debug(Category.pangleCategory) { "Initialization: success" }

                        safeContinuation.resume(Unit.success())
                    }

                    override fun fail(code: Int, msg: String?) {
                        XMediatorLogger.error(Category.pangleCategory) { "Initialization: error $code msg $msg" }

                        safeContinuation.resume(AdapterLoadError.Initialization.error())
                    }
                })
        }
    }

    /**
     * Invalid load params return the parser's error and leave consent untouched. On success, each
     * load re-applies its own consent to the shared ConsentPangle instance before the adapter is
     * created. The application and activity arguments are not used.
     */
    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ) =
        when (val result = PangleLoadParams.parse(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                ConsentPangle.instance.applyConsent(result.value.consent)

                // Only the banner adapter receives bannerSize besides the parsed params.
                PangleBannerAdapter(result.value, bannerSize).success()
            }
        }

    /**
     * Same parse, apply-consent and wrap sequence as the banner path, without a size.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ) =
        when (val result = PangleLoadParams.parse(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                ConsentPangle.instance.applyConsent(result.value.consent)

                PangleInterstitialAdapter(result.value).success()
            }
        }

    /**
     * Same sequence again, producing the rewarded adapter.
     */
    override suspend fun createRewardedAdapter(
        params: Map<String, Any?>,
        application: Application,
        activityWeakReference: WeakReference<Activity?>
    ) =
        when (val result = PangleLoadParams.parse(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                ConsentPangle.instance.applyConsent(result.value.consent)

                PangleRewardedAdapter(result.value).success()
            }
        }

    override suspend fun initialize(
        params: Map<String, Any?>,
        applicationContext: Context,
        activity: WeakReference<Activity?>
    ) =
        when (val result = PangleInitParams.parse(params)) {
            is Either.Error -> result.error.error()
            is Either.Success -> startInitialization(applicationContext, result.value)
        }

    /**
     * SDK-wide state; params and context are ignored, so this always succeeds with true or false.
     */
    override suspend fun isInitialized(
        params: Map<String, Any?>,
        applicationContext: Context
    ) =
        PAGSdk.isInitSuccess().success()

    /**
     * Uses the same settings as the client-bidding network's config. User consent comes from
     * ConsentPangle.instance, so the result depends on what was applied there beforehand.
     */
    private fun buildConfig(params: PangleInitParams): PAGConfig {
        val builder = PAGConfig.Builder()
        builder.appId(params.appId)
        builder.debugLog(params.debugLog)
        builder.supportMultiProcess(true)
        builder.applyUserConsent(ConsentPangle.instance.userConsent)
        builder.applyDoNotSell(params.consent.doNotSell)
        return builder.build()
    }

    private suspend fun startInitialization(
        applicationContext: Context,
        params: PangleInitParams
    ): Either<AdapterLoadError, Unit> {
        // Applied first so that buildConfig, called inside initializePangle, reads this request's
        // user consent from the shared instance.
        ConsentPangle.instance.applyConsent(params.consent)

        // The callback in initializePangle resumes the continuation passed as it, which supplies
        // this method's Either result.
        return wrapCallback {
            initializePangle(applicationContext, this@XMediatorPangleMediationNetwork, params, it)
        }
    }
}
