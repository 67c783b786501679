/*
 * Sets up the IronSource ad quality SDK and forwards ad revenue from other mediation layers to it.
 * initialize must run before sendMediationRevenue, because both go through the same
 * IronSourceAdQuality singleton. Both methods catch every Throwable, log it with Timber and record
 * it in Crashlytics, so an SDK failure never reaches the caller.
 */
package com.garlano.coreprovider.ads.levelplay

import android.app.Application
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import timber.log.Timber

object AdQualityManager {
    fun initialize(application: Application, appKey: String) {
        try {
            val adQualityConfig = ISAdQualityConfig.Builder()
            // Test mode and debug logging are turned on only for debuggable builds; other builds
            // use the builder's defaults.
            if (DebugBuildUtils.isDebuggable(application)) {
                adQualityConfig.setTestMode(true)
                adQualityConfig.setLogLevel(ISAdQualityLogLevel.DEBUG)
            }
            IronSourceAdQuality.getInstance()
                .initialize(application, appKey, adQualityConfig.build())
        } catch (t: Throwable) {
            Timber.e(t)
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    fun sendMediationRevenue(
        adUnit: String, adType: ISAdQualityAdType, revenueMicros: Long,
        mediationNetwork: ISAdQualityMediationNetwork
    ) {
        try {
            val ironSourceRevenueBuilder = ISAdQualityCustomMediationRevenue.Builder()

            // Revenue arrives in micros and is sent in currency units, so 1500 micros is sent as
            // 0.0015.
            ironSourceRevenueBuilder
                .setMediationNetwork(mediationNetwork)
                .setAdType(adType)
                .setPlacement(adUnit)
                .setRevenue(revenueMicros / 1000000.0)
            IronSourceAdQuality.getInstance()
                .sendCustomMediationRevenue(ironSourceRevenueBuilder.build())
        } catch (t: Throwable) {
            Timber.e(t)
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }
}
