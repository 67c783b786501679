/*
 * Logs three one-time goal events through the Facebook SDK's AppEventsLogger, and uses
 * SharedPreferences flags so that each event is skipped once it has been reported. Every reporting
 * method first checks isEnabled. It then runs its work on the IO dispatcher in GlobalScope and
 * returns the launched Job to the caller. activateApp initializes the SDK if it is not already
 * initialized. The logger and the preferences are created lazily from the constructor's
 * Application on first use. The zapping check also keeps a running call counter in the same
 * preferences.
 */
package com.tordato.countryradios.analytics.facebook

import android.app.Application
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.facebook.appevents.AppEventsLogger
import com.facebook.FacebookSdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Service to handle Facebook Goal events.
 */
class FacebookGoalEvents(
    application: Application,
    private val facebookAppID: String,
    private val clientToken: String,
) {

    /**
     * Lazy, so the logger is only created when an event is actually logged, which is always after
     * isEnabled has passed.
     */
    private val appEventsLogger: AppEventsLogger by lazy {
        AppEventsLogger.newLogger(application)
    }

    private val preferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(application)
    }

    /**
     * An empty app ID or client token makes every method below return without doing anything.
     */
    val isEnabled: Boolean
        get() {
            return facebookAppID.isNotEmpty() && clientToken.isNotEmpty()
        }

    /**
     * When disabled, this returns before launching, so the SDK is never initialized.
     */
    fun activateApp(application: Application) {
        if (!isEnabled) return

        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.IO) {
            // The isInitialized check keeps repeated activateApp calls from initializing the SDK
            // again.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(application)
            }
            FacebookSdk.T(true)
            FacebookSdk.S(true)
        }
    }

    /**
     * Triggers after the user favorites his first radio.
     */
    @Suppress("OPT_IN_USAGE")
    fun addedRadioToFavorites(): Job = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        // The flag is written only after the event is logged. Once it is set, every later call
        // returns here without logging.
        if (preferences.getBoolean(FACEBOOK_REPORTED_ADDED_TO_FAVORITES, false)) {
            return@launch
        }

        // Event `ADDED_TO_FAVORITES`
        appEventsLogger.logEvent(ADDED_TO_FAVORITES)

        preferences.edit {
            putBoolean(FACEBOOK_REPORTED_ADDED_TO_FAVORITES, true)
        }
    }

    /**
     * Reports once when the user's LTV reaches at least 10 cents.
     */
    @Suppress("OPT_IN_USAGE")
    fun checkLtvReachedTenCents(userLtvMicros: Long): Job = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        if (preferences.getBoolean(FACEBOOK_REPORTED_LTV_10_CENTS, false)) {
            return@launch
        }

        // Values are micros, so 100_000 equals ten cents. For example, 99_999 logs nothing and
        // leaves the flag unset, so a later, larger value can still report.
        if (userLtvMicros >= 100_000L) {
            // Event `LTV_REACHED_10_CENTS_USD`
            appEventsLogger.logEvent(LTV_REACHED_10_CENTS_USD)

            preferences.edit {
                putBoolean(FACEBOOK_REPORTED_LTV_10_CENTS, true)
            }
        }
    }

    /**
     * Tracks the first time an user zaps between at least 4 radios.
     */
    @Suppress("OPT_IN_USAGE")
    fun checkReachedFourZappings(): Job = GlobalScope.launch(Dispatchers.IO) {
        if (!isEnabled) return@launch

        if (preferences.getBoolean(FACEBOOK_REPORTED_FOUR_ZAPPINGS, false)) {
            return@launch
        }

        // The counter is missing on first use and defaults to 0, so each call adds one: the first
        // call stores 1, and the fourth call reaches 4 and fires the event.
        val counter: Int = preferences.getInt(FACEBOOK_ZAPPING_COUNTER, 0) + 1

        if (counter >= 4) {
            // Event `USER_ZAPPED_4_RADIOS`
            appEventsLogger.logEvent(USER_ZAPPED_4_RADIOS)

            // The counter and the reported flag are written in one edit, so both are stored
            // together.
            preferences.edit {
                putInt(FACEBOOK_ZAPPING_COUNTER, counter)
                putBoolean(FACEBOOK_REPORTED_FOUR_ZAPPINGS, true)
            }
        } else {
            preferences.edit {
                putInt(FACEBOOK_ZAPPING_COUNTER, counter)
            }
        }
    }

    companion object {

        private const val FACEBOOK_REPORTED_ADDED_TO_FAVORITES = "FACEBOOK_REPORTED_ADDED_TO_FAVORITES"
        private const val FACEBOOK_REPORTED_LTV_10_CENTS = "FACEBOOK_REPORTED_LTV_10_CENTS"
        private const val FACEBOOK_REPORTED_FOUR_ZAPPINGS = "FACEBOOK_REPORTED_FOUR_ZAPPINGS"
        private const val FACEBOOK_ZAPPING_COUNTER = "FACEBOOK_ZAPPING_COUNTER"

        private const val ADDED_TO_FAVORITES = "ADDED_TO_FAVORITES"
        private const val LTV_REACHED_10_CENTS_USD = "LTV_REACHED_10_CENTS_USD"
        private const val USER_ZAPPED_4_RADIOS = "USER_ZAPPED_4_RADIOS"
    }
}
