/*
 * Static entry point for the ad SDK that Java can call directly. It exposes ad-format and service
 * objects built by DIComponent, and forwards consent, user-property, init and debugging calls to
 * XMediatorSdk, logging most of them under the XMediatorAdsInit category. startWith passes init to
 * XMediatorSdk.initialize and wraps the caller's callback so a completion log comes first.
 * isInitialized also reports every check to HealthCheck. Loading the object builds only
 * UserProperties; every other provider object is created when its property is first read.
 */
package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.EventTracker
import com.drabenex.xmediator.core.api.UserPropertiesService
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.cmp.CMPProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.debug.DeveloperSettingsHelper
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.internal.resolve

object XMediatorAds {
    /**
     * Unlike the lazy holders, this is created eagerly when the object initializes;
     * getUserProperties reads from it.
     */
    @JvmField
    val UserProperties: UserPropertiesService = DIComponent.provideUserPropertiesService()

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads share one instance; every
     * lazy/getter pair below follows this pattern.
     */
    private val cmpProviderLazy = lazy { DIComponent.provideCMPProviderService() }
    @JvmStatic
    val CMPProvider: CMPProviderService get() = cmpProviderLazy.value

    /**
     * Returns the current consent information.
     */
    val consentInformation: ConsentInformation
        /**
         * Not cached here: every read asks XMediatorSdk again.
         */
        @JvmStatic get() = XMediatorSdk.getConsentInformation()

    private val eventTrackerLazy = lazy { DIComponent.provideEventTracker() }
    @JvmStatic
    val eventTracker: EventTracker
        get() = eventTrackerLazy.value

    private val rewardedLazy = lazy { DIComponent.provideRewardedAds() }
    @JvmStatic
    val rewarded: RewardedAds get() = rewardedLazy.value

    private val interstitialLazy = lazy { DIComponent.provideInterstitialAds() }
    @JvmStatic
    val interstitial: InterstitialAds get() = interstitialLazy.value

    private val bannerLazy = lazy { DIComponent.provideBannerAds() }
    @JvmStatic
    val banner: BannerAds get() = bannerLazy.value

    private val appOpenLazy = lazy { DIComponent.provideAppOpenAds() }
    @JvmStatic
    val appOpen: AppOpenAds get() = appOpenLazy.value

    private val nativeLazy = lazy { DIComponent.provideNativeAds() }
    @JvmStatic
    val native: NativeAds get() = nativeLazy.value

    /**
     * Sets the user properties.
     */
    @Deprecated("setUserProperties is deprecated")
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        // The log is written before forwarding, so the entry appears even if the forwarded call
        // throws.
        XMediatorLogger.info(Category.XMediatorAdsInit) { this.setUserPropertiesMessage() }
        XMediatorSdk.setUserProperties(userProperties = userProperties)
    }

    /**
     * Sets the user's consent information.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { this.setConsentInformationMessage() }
        XMediatorSdk.setConsentInformation(consentInformation = consentInformation)
    }

    /**
     * Initialize the SDK.
     *
     * @param activity your activity.
     * @param appKey your X-Mediator app key.
     * @param initSettings init settings, if applicable.
     * @param initCallback called with the init result once init is finished.
     */
    @JvmStatic
    @JvmOverloads
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit
    ) {
        // Completion is routed through onInitResult rather than straight to initCallback, so the
        // finish log is written before the caller's callback runs.
        XMediatorSdk.initialize(activity, appKey, initSettings, { initResult ->
            onInitResult(initCallback, initSettings, initResult)
        })
        // This is written after initialize returns, so whether it comes before or after the finish
        // log depends on when initialize invokes its callback.
        XMediatorLogger.info(Category.XMediatorAdsInit) { startWithMessage(initSettings) }
    }

    /** Returns true if the SDK is initialized, false otherwise. */
    @JvmStatic
    fun isInitialized(): Boolean {
        val isInitialized = XMediatorSdk.isInitialized()
        // Every call records the result under SdkInterface.Simplified before returning it.
        HealthCheck.isInitializedChecked(SdkInterface.Simplified, isInitialized)
        return isInitialized
    }

    /**
     * Opens the debugging suite.
     *
     * @param context the context
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        XMediatorSdk.openDebuggingSuite(context)
    }

    @Deprecated("Called deprecated #getUserProperties")
    @JvmStatic
    fun getUserProperties(): UserProperties {
        XMediatorLogger.info(Category.XMediatorAdsInit) { getUserPropertiesDeprecationMessage() }
        // Delegates to the eagerly created UserProperties service rather than returning a value
        // stored in this object.
        return UserProperties.get()
    }

    private fun onInitResult(callback: (InitResult) -> Unit, initSettings: InitSettings, initResult: InitResult) {
        XMediatorLogger.info(Category.XMediatorAdsInit) { initFinishedMessage(initSettings) }
        // The callback runs on whatever thread initialize delivered the result on, and only after
        // the finish log.
        callback(initResult)
    }

    private fun getUserPropertiesDeprecationMessage() = "Called deprecated #getUserProperties"
    private fun setConsentInformationMessage() = "Called #setConsentInformation"
    private fun setUserPropertiesMessage() = "Called #setUserProperties"
    /**
     * Reports the raw settings as passed in, whereas initFinishedMessage reports resolved values.
     */
    private fun startWithMessage(initSettings: InitSettings) = "Called #startWith, test:${initSettings.test}, verbose: ${initSettings.verbose}"

    private fun initFinishedMessage(
        initSettings: InitSettings
    ) = buildString {
        append("Init finished, test:")
        // resolve() is called separately for each field rather than once for the whole message.
        append(initSettings.resolve().isTest)
        append(", verbose: ")
        append(initSettings.resolve().mustLogVerbose)
        append(' ')
        // Any non-null overrideTestMode adds the marker; when it is null, the message ends with
        // the trailing space.
        if (DeveloperSettingsHelper.overrideTestMode != null) {
            append(" (override)")
        }
    }
}
