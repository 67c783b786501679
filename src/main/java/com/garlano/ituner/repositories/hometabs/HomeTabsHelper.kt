/*
 * Fetches home tabs from the API, stores and restores them as JSON in shared preferences, and maps
 * the API shape into the repository's HomeTab model. The public functions only forward to private
 * ones. A fetch gathers the market, country, language and a token from app state and preferences,
 * starts an asynchronous request and blocks for up to ten seconds. It returns a Result instead of
 * throwing. Each save stores the serialized list and, under a second preference key, the time it
 * was saved.
 */
package com.garlano.ituner.repositories.hometabs

import android.app.Application
import androidx.core.os.ConfigurationCompat
import com.garlano.coreprovider.android.LocaleNormalizer
import com.garlano.ituner.application.AppState
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import java.util.concurrent.TimeUnit

internal object HomeTabsHelper {

    // Public API

    /**
     * Llama a la API de home tabs y devuelve el Result “nativo” (List<APIResponse.HomeTab>)
     */
    fun fetchTabsRaw(
        application: Application,
        topStationsType: HomeTabsRepository.TopStationsType?
    ): Result<List<APIResponse.HomeTab>> =
        requestHomeTabs(application, topStationsType)

    /**
     * Devuelve la caché local (SharedPreferences) como List<APIResponse.HomeTab>?
     */
    fun loadTabsFromPrefs(
        application: Application,
        moshi: Moshi
    ): List<APIResponse.HomeTab>? =
        readHomeTabs(application, moshi)

    /**
     * Persiste en SharedPreferences desde List<APIResponse.HomeTab>
     */
    fun saveTabsToPrefs(
        application: Application,
        moshi: Moshi,
        tabs: List<APIResponse.HomeTab>
    ) {
        writeHomeTabs(application, moshi, tabs)
    }

    /**
     * Mapeo puro: APIResponse.HomeTab -> HomeTab del repositorio
     */
    fun toHomeTab(api: APIResponse.HomeTab): HomeTab =
        mapHomeTab(api)

    // Internal implementation

    private fun requestHomeTabs(
        application: Application,
        topStationsType: HomeTabsRepository.TopStationsType?
    ): Result<List<APIResponse.HomeTab>> {
        val resources = application.resources

        val locales = ConfigurationCompat.getLocales(resources.configuration)
        // Takes the first configured locale. The !! throws if the configuration lists none, and
        // because this happens before the try block, that error is not turned into a failed
        // Result.
        val locale = locales[0]!!
        val market = AppState.appCodename
        val country = CountryPreferences.countryCode
        val language = LocaleNormalizer.normalizeLocale(locale)
        val deviceToken = CountryPreferences.language
        // A null type falls back to AUTO.
        val stationsType = topStationsType?.rawValue
            ?: HomeTabsRepository.TopStationsType.AUTO.rawValue

        // Fail early if the device token is missing.
        if (deviceToken.isEmpty()) {
            return Result.failure(Throwable("Device token is null, cannot request home tabs"))
        }
        // Logs only whether the values are empty, never the values themselves.
        FirebaseCrashlytics.getInstance().log(
            "Will call getHomeTabs() (deviceToken.isEmpty=${deviceToken.isEmpty()}, " +
                "appCodename.isEmpty=${market.isEmpty()})"
        )

        val futureHomeTabs = ApiClient2.requestHomeTabsAsync(
            market,
            country,
            language,
            deviceToken,
            stationsType
        )
        return try {
            // Blocks the calling thread for up to 10 seconds. A timeout throws and is handled
            // below like any other request error.
            val homeTabs = futureHomeTabs.get(10, TimeUnit.SECONDS)
            if (homeTabs != null) {
                Result.success(homeTabs.tabs)
            } else {
                Result.failure(Throwable("Home tabs are null, reason unknown"))
            }
        } catch (t: Throwable) {
            // Every error becomes a failed Result, but only errors that ApiClient2 marks as
            // reportable are sent to Crashlytics, wrapped so the report carries this context.
            if (ApiClient2.shouldReportError(t)) {
                FirebaseCrashlytics.getInstance().recordException(
                    RuntimeException("Error making home tabs request", t)
                )
            }
            Result.failure(t)
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun readHomeTabs(
        application: Application,
        moshi: Moshi
    ): List<APIResponse.HomeTab>? {
        val raw = PrefsHelper.getString(application, R.string.o0, "")
        // The reified adapter<T>() extension builds an adapter for the generic list type, and that
        // extension is why the experimental opt-in is needed.
        val adapter = moshi.adapter<List<APIResponse.HomeTab>>()
        // Malformed stored JSON makes fromJson throw instead of returning null, and the
        // repository's loadCachedTabs catches this through runCatching.
        return adapter.fromJson(raw)
    }

    @OptIn(ExperimentalStdlibApi::class)
    private fun writeHomeTabs(
        application: Application,
        moshi: Moshi,
        homeTabs: List<APIResponse.HomeTab>
    ) {
        val adapter = moshi.adapter<List<APIResponse.HomeTab>>()
        val raw = adapter.toJson(homeTabs)
        PrefsHelper.setString(application, R.string.o0, raw)
        // Records the current time in milliseconds under a second key each time the tabs are
        // saved.
        PrefsHelper.setLong(application, R.string.p0, System.currentTimeMillis())
    }

    private fun mapHomeTab(api: APIResponse.HomeTab): HomeTab {
        // Items that are neither a radio nor a podcast are dropped.
        val mappedItems = api.tabItems.mapNotNull { item -> mapTabItem(item) }

        // The API key becomes the tab's type, which the repository's getFirstTabOfType matches
        // against.
        return HomeTab(
            name = api.name,
            type = api.key,
            items = mappedItems
        )
    }

    private fun mapTabItem(item: APIResponse.HomeTabItem): HomeTabItemData? {
        return when {
            // A radio id takes precedence when an item has both a radio id and a podcast. An item
            // with neither maps to null and mapHomeTab drops it.
            item.radioId != null -> HomeTabItemData.RadioData(item.radioId!!)
            item.podcast != null -> HomeTabItemData.PodcastData(item.podcast!!)
            else -> null
        }
    }
}
