package com.garlano.ituner.repositories.hometabs

import android.app.Application
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.squareup.moshi.Moshi
import timber.log.Timber

/**
 * Repository that manages loading and caching of [HomeTab] models.
 */
class HomeTabsRepository(
    private val application: Application,
    private val moshi: Moshi
) {

    /**
     * Volatile so the unlocked check in loadHomeTabs sees a value written by another thread inside
     * the lock.
     */
    @Volatile
    private var cachedTabs: HomeTabsLoadResult? = null

    /**
     * Triggers a blocking load if no tabs are cached yet.
     */
    fun loadHomeTabs() {
        // Double-checked. The outer check skips the lock once tabs are loaded, and the inner one
        // stops two threads that both saw null from reading disk twice.
        if (cachedTabs == null) {
            synchronized(this) {
                if (cachedTabs == null) {
                    cachedTabs = loadFromDiskOrFallback()
                }
            }
        }
    }

    /**
     * Refreshes the tabs from the API, unless remote tabs are already cached and [forceRemote] is false.
     * On failure the stored tabs, or else the default tabs, are used.
     */
    fun refreshHomeTabs(
        topStationsType: TopStationsType?,
        forceRemote: Boolean
    ): HomeTabsLoadResult {
        loadHomeTabs()
        val currentSnapshot = cachedTabs
        // Disk and default tabs never short-circuit, so a remote fetch is retried on every call
        // until one succeeds.
        if (!forceRemote && currentSnapshot != null &&
            currentSnapshot.source == HomeTabsLoadResult.Source.REMOTE
        ) {
            return currentSnapshot
        }

        val remoteResult = fetchRemoteTabs(topStationsType)

        remoteResult.onSuccess {
            // Persisted so a later cold start can serve these tabs from disk.
            saveTabs(it)
            val tabs = it.map(HomeTabsHelper::toHomeTab)
            // This return leaves refreshHomeTabs, so the fallback below runs only after a failure.
            return HomeTabsLoadResult(tabs, HomeTabsLoadResult.Source.REMOTE)
                .also { snapshot -> cachedTabs = snapshot }
        }.onFailure {
            Timber.w(it, "Failed to refresh home tabs")
        }

        // After a failure the tabs are reread from disk, not taken from the previous snapshot.
        return loadFromDiskOrFallback().also { cachedTabs = it }
    }

    /**
     * Returns the first tab matching the [predicate].
     * Triggers a load if necessary.
     */
    fun getFirstTab(predicate: (HomeTab) -> Boolean): HomeTab? {
        loadHomeTabs()
        val currentTabs = cachedTabs?.tabs
        return currentTabs?.firstOrNull(predicate)
    }

    /**
     * Convenience helper for retrieving the first tab of a specific [type].
     */
    fun getFirstTabOfType(type: String): HomeTab? {
        return getFirstTab { tab -> tab.type == type }
    }

    fun getDefaultTabs(): List<HomeTab> {
        return listOf<HomeTab>(
            HomeTab(application.getString(R.string.l), "RECENTS", emptyList<HomeTabItemData>()),
            HomeTab(application.getString(R.string.j), "FAVORITES", emptyList<HomeTabItemData>()),
            HomeTab(application.getString(R.string.m), "REGIONAL_APP_COUNTRY_TOP", emptyList<HomeTabItemData>()),
            HomeTab(application.getString(R.string.k), "NEAR_ME", emptyList<HomeTabItemData>())
        )
    }

    fun fetchRemoteTabs(topStationsType: TopStationsType?): Result<List<APIResponse.HomeTab>> {
        return HomeTabsHelper.fetchTabsRaw(application, topStationsType)
    }

    /**
     * Returns the tabs stored on disk, or null if there are none or they can't be read.
     */
    fun loadCachedTabs(): List<HomeTab>? {
        // Exceptions from storage or JSON parsing are logged and treated as having no cached tabs.
        val cachedFromDisk = runCatching { HomeTabsHelper.loadTabsFromPrefs(application, moshi) }
            .onFailure { Timber.w(it, "Failed to read cached home tabs from storage") }
            .getOrNull()

        return cachedFromDisk?.map(HomeTabsHelper::toHomeTab)
    }

    fun saveTabs(tabs: List<APIResponse.HomeTab>) {
        HomeTabsHelper.saveTabsToPrefs(application, moshi, tabs)
    }

    /**
     * Source records whether the tabs came from disk or are the built-in defaults.
     */
    private fun loadFromDiskOrFallback(): HomeTabsLoadResult {
        val tabs = loadCachedTabs()

        if (tabs != null) {
            return HomeTabsLoadResult(tabs, HomeTabsLoadResult.Source.FALLBACK_CACHED)
        }

        return HomeTabsLoadResult(getDefaultTabs(), HomeTabsLoadResult.Source.FALLBACK_STATIC)
    }

    companion object

    /**
     * Type of top stations requested from the home tabs API.
     */
    data class TopStationsType(val rawValue: String) {
        companion object {
            val AUTO = TopStationsType("AUTO")
            val NATIONAL = TopStationsType("NATIONAL")
            val NATIONAL3_STATE = TopStationsType("NATIONAL3_STATE")
            val BY_GEOLOCATION_STATE = TopStationsType("BY_GEOLOCATION_STATE")
            val STATE3_NATIONAL3_PODCAST3 = TopStationsType("STATE3_NATIONAL3_PODCAST3")
        }
    }
}
