@file:JvmName("InitializationUtils")

package io.vallelin.locs.utils

import android.content.Context
import android.content.SharedPreferences
import io.vallelin.locs.common.storage.CustomPreferenceManager
import io.vallelin.locs.work.event.InitWorkEvent
import io.vallelin.locs.work.settings.WorkSettings
import io.vallelin.locs.work.workers.EventEnforcer
import java.util.concurrent.TimeUnit

/*
 * Convenience functions used for checking and changing
 * the SDK's initialization state.
 */

/**
 * Enables the SDK
 *
 * @param context
 */
fun enableSDK(context: Context): Boolean =
    provideInitSharedPrefs(context).edit()
        .putBoolean("xm.initEnabledKey", true)
        .commit()

/**
 * Disables the SDK
 *
 * @param context
 */
fun disableSDK(context: Context): Boolean =
    provideInitSharedPrefs(context).edit()
        .putBoolean("xm.initEnabledKey", false)
        .commit()

/**
 * Checks that the SDK is enabled or not
 *
 * @param context
 */
fun sdkEnabled(context: Context): Boolean =
    provideInitSharedPrefs(context).getBoolean("xm.initEnabledKey", false)

/**
 * Clears the init [android.content.SharedPreferences]
 *
 * @param context
 */
fun clearInitSharedPrefs(context: Context): Boolean {

    // Removes every key in these prefs, so sdkEnabled reads its default false afterwards. commit
    // writes synchronously and returns whether the write succeeded.
    return provideInitSharedPrefs(context)
        .edit()
        .clear()
        .commit()
}

/**
 * Provides the shared preferences holding
 * the INIT status
 *
 * @param context [Context]
 * @return [android.content.SharedPreferences]
 */
fun provideInitSharedPrefs(context: Context): SharedPreferences {

    return CustomPreferenceManager
        .getSharedPreferencesInitState(context)
}

/**
 * Returns [EventEnforcer] used for initialization events
 *
 * @param context [Context]
 * @return [EventEnforcer]
 */
fun provideInitFrequencyEnforcer(
    context: Context,
    workSettings : WorkSettings = provideWorkSettings(context = context)
): EventEnforcer {


    // Both enforcers use the same prefs and are told apart by tag. The init interval comes from
    // workSettings.initEventMillis.
    return EventEnforcer(
        tag = InitWorkEvent.INIT.name,
        prefs = SharedPrefsUtil.provideSharedPrefs(context),
        millis = workSettings.initEventMillis
    )
}

/**
 * Provides a Shutdown Frequency Enforcer
 *
 * @param context [Context]
 * @return [EventEnforcer]
 */
fun provideDeactivationFrequencyEnforcer(context: Context): EventEnforcer {

    // The shutdown interval is fixed at one hour (3,600,000 ms), unlike the configurable init
    // interval.
    return EventEnforcer(
        tag = InitWorkEvent.SHUTDOWN.name,
        prefs = SharedPrefsUtil.provideSharedPrefs(context),
        millis = TimeUnit.HOURS.toMillis(1)
    )
}
