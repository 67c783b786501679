package com.tordato.adjust

import android.app.Application
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel

object AdjustAnalytics : AdjustBridge {

    // Simple event
    override fun trackEvent(eventToken: String) {
        Adjust.trackEvent(AdjustEvent(eventToken))
    }

    // Revenue event
    override fun trackRevenue(eventToken: String, revenueMicros: Long, currencyCode: String) {
        // Blank tokens are dropped without error, and no event is sent.
        if (eventToken.isBlank()) {
            return
        }

        // Create the Adjust event with the specific token for this goal
        val event = AdjustEvent(eventToken)

        // Revenue arrives in micros, so dividing by 1,000,000.0 gives whole units: 2_500_000
        // becomes 2.5.
        event.setRevenue(revenueMicros / 1_000_000.0, currencyCode)

        Adjust.trackEvent(event)
    }

    override fun trackSessionTime(revenueMicros: Long, currencyCode: String) {

        // Create AdjustAdRevenue object with the source
        val adRevenue = AdjustAdRevenue("admob_sdk")

        // Set the revenue and currency
        // Convert micros to the standard double format
        adRevenue.setRevenue(revenueMicros / 1_000_000.0, currencyCode)

        // Send the event to Adjust
        Adjust.trackAdRevenue(adRevenue)
    }

    override fun initialize(
        application: Application,
        appToken: String,
        mainProcessName: String,
        isDebug: Boolean,
        activityCrashReporter: () -> Unit
    ) {
        // With a blank app token the SDK is left uninitialized.
        if (appToken.isBlank()) return

        // Debug builds report to the sandbox environment with debug logging, and all others report
        // to production.
        val environment = if (isDebug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(application, appToken, environment)

        config.setProcessName(mainProcessName)

        if (isDebug) {
            config.setLogLevel(LogLevel.DEBUG)
        }

        Adjust.initSdk(config)
    }

}
