package com.tordato.countryradios.analytics.facebook

import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import androidx.core.content.edit
import androidx.core.os.bundleOf
import androidx.preference.PreferenceManager
import com.facebook.appevents.AppEventsLogger
import com.facebook.FacebookSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reports predefined application events to Facebook.
 *
 * Events that must only be sent once are remembered in the default shared preferences.
 */
class FacebookAnalytics(
    private val application: Application,
    private val facebookAppId: String,
    private val clientToken: String
) {
    private val logger by lazy { createLogger() }
    private val preferences by lazy { createPreferences() }

    private fun createLogger(): AppEventsLogger {
        return AppEventsLogger.newLogger(application)
    }

    private fun createPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(application)
    }

    /**
     * Initializes the Facebook SDK in the background when an app id and a client token are configured.
     */
    fun initialize(application: Application) {
        if (!isEnabled) return

        // The launched work uses the parameter, not the property of the same name, and this
        // function returns before it finishes.
        GlobalScope.launch(Dispatchers.IO) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application)
            }
            FacebookSdk.T(true)
            FacebookSdk.S(true)
        }
    }

    /** report the first time a radio is added to the favorites; also checks the early explorer event */
    fun reportAddedToFavorites() = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        // This starts its own coroutine and is not awaited, so it runs even when the favorites
        // event was already reported.
        reportEarlyExplorer()

        if (preferences.getBoolean(FACEBOOK_REPORTED_ADDED_TO_FAVORITES, false)) {
            return@launch
        }

        logger.logEvent("ADDED_TO_FAVORITES")
        preferences.edit {
            putBoolean(FACEBOOK_REPORTED_ADDED_TO_FAVORITES, true)
        }
    }

    /** report once, for the Brazilian app only, when it is used within 15 minutes of its first install */
    fun reportEarlyExplorer() = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        val target = "com.tordato.radios.br"
        if (application.packageName != target) return@launch

        if (preferences.getBoolean(FACEBOOK_REPORTED_EARLY_EXPLORER, false)) {
            return@launch
        }

        val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
        val diff = System.currentTimeMillis() - packageInfo.firstInstallTime
        // The window is 0 to 900,000 ms. A negative difference is also skipped. The flag is set
        // only when the event is sent, so later calls keep checking.
        if (diff !in 0..(1000 * 60 * 15)) return@launch

        logger.logEvent("early_explorer")
        preferences.edit {
            putBoolean(FACEBOOK_REPORTED_EARLY_EXPLORER, true)
        }
    }

    /** report when a user zaps at least four radios.
     * The zapping counter is incremented on each call until the event has been reported once.
     */
    fun reportFourZappings() = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        if (preferences.getBoolean(FACEBOOK_REPORTED_FOUR_ZAPPINGS, false)) {
            return@launch
        }

        val zappingCounter = preferences.getInt(FACEBOOK_ZAPPING_COUNTER, 0) + 1
        // The counter stops changing once the event is reported, because of the flag check above.
        if (zappingCounter >= 4) {
            logger.logEvent("USER_ZAPPED_4_RADIOS")
            preferences.edit {
                putInt(FACEBOOK_ZAPPING_COUNTER, zappingCounter)
                putBoolean(FACEBOOK_REPORTED_FOUR_ZAPPINGS, true)
            }
        } else {
            preferences.edit {
                putInt(FACEBOOK_ZAPPING_COUNTER, zappingCounter)
            }
        }
    }

    /** obtain if Facebook analytics are enabled */
    private val isEnabled: Boolean
        get() = facebookAppId.isNotEmpty() && clientToken.isNotEmpty()

    /** delegate ad impression events to Facebook. */
    fun logAdImpression(microCurrency: Long, currencyCode: String) {
        if (!isEnabled) return

        val bundle: Bundle = bundleOf("fb_currency" to currencyCode)
        logger.logEvent(
            "AdImpression",
            microCurrency.toDouble() / 1000000.0, bundle
        )
    }

    /** report, once, the KVP v2 events from the given value up to 10 when the value is between 1 and 10 */
    fun reportAdsKvpV2(kvp: Int) = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        if (kvp !in 1..10) return@launch

        if (preferences.getBoolean(FACEBOOK_REPORTED_ADS_KVP_V2_FIRST_SUCCESS, false)) {
            // first success already reported
            return@launch
        }
        // The flag is stored before any event is logged, so the events are not sent again on later
        // calls, even if logging fails.
        preferences.edit {
            putBoolean(FACEBOOK_REPORTED_ADS_KVP_V2_FIRST_SUCCESS, true)
        }

        (kvp .. 10).forEach {
            val eventName = "KVP_V2_$it"
            logger.logEvent(eventName)
        }
    }

    /** report LTV v2 reaching 10, 20, 30, 40, 50, 60, 70, 80, 90 cents and 1, 2, 3, 5, 10 USD
     *
     * Milestones are checked from the highest down; checking stops at the first reached milestone that was already reported. */
    fun reportLtvMilestones(ltvInCents: Long) = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        // Integer division by 10000, compared against milestone amounts in cents: 1,234,567 gives
        // 123, which reaches the 100 milestone and all below it.
        val ltvInUsd = ltvInCents / 10000

        listOf(10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 500, 1000).reversed().forEach {
            if (ltvInUsd >= it) {
                // One flag per milestone, such as "FACEBOOK_REPORTED_LTV_V2_500_CENTS"; these keys
                // are not in the companion object.
                val key = "FACEBOOK_REPORTED_LTV_V2_${it}_CENTS"
                // Every pass marks all reached milestones down to the first one already marked, so
                // a marked milestone means all lower ones are marked too.
                if (preferences.getBoolean(key, false)) {
                    return@launch
                }

                if (it < 100) {
                    // if lower than USD 1 cents-based
                    val eventName = "LTV_V2_REACHED_${it}_CENTS_USD"

                    logger.logEvent(eventName)
                } else {
                    // if equals or higher than USD 1 dollars-based
                    val eventName = "LTV_V2_REACHED_${it/100}_USD"

                    logger.logEvent(eventName)
                }

                preferences.edit { putBoolean(key, true) }
            }
        }
    }

    private companion object {
        const val FACEBOOK_REPORTED_ADDED_TO_FAVORITES = "FACEBOOK_REPORTED_ADDED_TO_FAVORITES"
        const val FACEBOOK_REPORTED_EARLY_EXPLORER = "FACEBOOK_REPORTED_EARLY_EXPLORER"
        const val FACEBOOK_REPORTED_FOUR_ZAPPINGS = "FACEBOOK_REPORTED_FOUR_ZAPPINGS"
        const val FACEBOOK_ZAPPING_COUNTER = "FACEBOOK_ZAPPING_COUNTER"
        const val FACEBOOK_REPORTED_ADS_KVP_V2_FIRST_SUCCESS = "FACEBOOK_REPORTED_ADS_KVP_V2_FIRST_SUCCESS"
    }
}
