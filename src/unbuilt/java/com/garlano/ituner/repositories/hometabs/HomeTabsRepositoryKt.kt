/*
 * Turns home-tab API responses into HomeTabInfo domain objects and offers two sources for them: a
 * network fetch and a JSON cache kept in preferences. The network path gathers locale, app
 * codename, default country and device token, calls API.getHomeTabs, and waits on the returned
 * future, wrapping the outcome in Result. The cache path stores the tab list as Gson JSON under
 * one preference key and the save time under another.
 */
package com.garlano.ituner.repositories.hometabs

import android.app.Application

import androidx.core.os.ConfigurationCompat

import com.garlano.coreprovider.android.OSFixes
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.concurrent.TimeUnit

/**
 * Items that map to null are dropped, and a missing item list becomes empty.
 */
internal fun APIResponse.HomeTab.toDomain(): HomeTabInfo {
    return HomeTabInfo(
        displayName = this.mName,
        type = this.mKey,
        items = this.mTabItems.orEmpty().mapNotNull { it.toDomain() },
    )
}

private fun APIResponse.HomeTabItem.toDomain(): HomeTabPlayableInfo? {
    // A radio id wins when both fields are set; an item with neither maps to null.
    return when {
        this.mRadioId != null -> HomeTabPlayableInfo.RadioData(this.mRadioId.toLong())
        this.mPodcast != null -> HomeTabPlayableInfo.PodcastData(this.mPodcast)
        else -> null
    }
}

// Data Sources

internal fun apiDataSourceGetTabs(
    application: Application,
    type: HomeTabsRepository.TopStationsType?
): Result<List<APIResponse.HomeTab>> {
    // Takes the first configured locale; the !! throws if the locale list is empty.
    val locale = ConfigurationCompat.getLocales(application.resources.configuration)[0]!!

    val appCodename = AppSettingsManager.getAppCodename()
    val defCountryCode = Preferences.getDefaultCountryCode()
    val appLanguage = OSFixes.localeToSimplifiedString(locale)
    val deviceToken = Preferences.getDeviceToken()
    // A null type falls back to AUTO.
    val rawType = type?.rawValue ?: HomeTabsRepository.TopStationsType.AUTO.rawValue

    // Returns before any logging or network call when the token is empty.
    if (deviceToken.isEmpty()) {
        return Result.failure(Throwable("Device token is null, cannot request home tabs"))
    }

    FirebaseCrashlytics.getInstance()
        .log("Will call getHomeTabs() (deviceToken.isEmpty=${deviceToken.isEmpty()}, appCodename.isEmpty=${appCodename.isEmpty()})")

    val homeFuture = API.getHomeTabs(
        appCodename,
        defCountryCode,
        appLanguage,
        deviceToken,
        rawType
    )

    return try {
        // Blocks the calling thread for up to 10 seconds; a timeout or execution error goes to the
        // catch below.
        val home = homeFuture.get(10, TimeUnit.SECONDS)
        if (home == null) {
            Result.failure(Throwable("Home tabs are null, reason unknown"))
        } else {
            Result.success(home.mTabs)
        }
    } catch (throwable: Throwable) {
        // Every failure is returned, but only those accepted by API.shouldReportFutureException
        // reach Crashlytics.
        if (API.shouldReportFutureException(throwable)) {
            FirebaseCrashlytics.getInstance().recordException(
                RuntimeException("Error making home tabs request", throwable)
            )
        }
        Result.failure(throwable)
    }
}

internal fun cacheDataSourceGetTabs(application: Application): List<APIResponse.HomeTab>? {
    // The anonymous TypeToken subclass keeps the generic list type that Gson needs at runtime.
    val typeToken: TypeToken<List<APIResponse.HomeTab?>> = object : TypeToken<List<APIResponse.HomeTab?>>() {}
    return Gson().fromJson(
        PreferencesHelpers.getStringSetting(
            application,
            R.string.pref_key_home_config,
            ""
        ),
        typeToken.type
    )
}

internal fun cacheDataSourceSetTabs(application: Application, tabs: List<APIResponse.HomeTab>) {
    PreferencesHelpers.setStringSetting(
        application,
        R.string.pref_key_home_config,
        Gson().toJson(tabs)
    )

    // Written after the JSON, as epoch milliseconds, so each save also refreshes the timestamp.
    PreferencesHelpers.setLongSetting(
        application,
        R.string.pref_key_home_config_last_loaded_at,
        System.currentTimeMillis()

    )
}
