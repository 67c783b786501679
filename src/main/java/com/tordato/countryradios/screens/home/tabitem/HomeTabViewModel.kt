/*
 * Loads one home tab's mixed list of radio stations and podcasts and publishes it through LiveData
 * as loading, content or error states. The refresh method records the server timestamp stored in
 * the settings table, then builds the list on the IO dispatcher. The list comes from the tab's
 * items, with all radio ids resolved in one lookup. The checkForUpdates method later compares the
 * stored timestamp with the recorded one and refreshes when it has grown. The nested factory
 * passes the constructor arguments through.
 */
package com.tordato.countryradios.screens.home.tabitem

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItemData
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Setting
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeTabViewModel(
    private val tabType: String,
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: AppContentRepository,
    private val favoritesUseCase: UserContentUseCase
) : ViewModel() {

    /**
     * Zero until a refresh has read a nonzero stored timestamp; checkForUpdates does nothing while
     * it is zero.
     */
    private var lastTimestamp: Long = 0L

    private val mutableState = MutableLiveData<ViewState<List<Any>>>()

    init {
        refresh()
    }

    val state: LiveData<ViewState<List<Any>>> = mutableState.asLiveData()

    fun refresh() = viewModelScope.launch {
        mutableState.value = ViewState.LoadingState
        try {
            // Remember the server timestamp this content was loaded with
            lastTimestamp = fetchServerTimestamp()

            val items = loadTabContent(tabType)

            mutableState.value = ViewState.ContentState(items)
        } catch (error: Throwable) {
            // Any failure, from either the timestamp read or the content load, replaces the state
            // with an error carrying the thrown value.
            mutableState.value = ViewState.ErrorState(error)
        }
    }

    fun showLoading() {
        mutableState.value = ViewState.LoadingState
    }

    /**
     * Reloads the content when the stored server timestamp is newer than the one
     * the current content was loaded with. Does nothing while content is still loading.
     */
    fun checkForUpdates() = viewModelScope.launch(Dispatchers.IO) {
        if (lastTimestamp == 0L) return@launch
        if (mutableState.value is ViewState.LoadingState) return@launch
        // Example: content loaded at 100 and a stored value of 120 gives 120 > 100, so the content
        // is reloaded.
        val fetchedTimestamp = lastTimestamp

        if (fetchServerTimestamp() > fetchedTimestamp) {
            // This starts a new coroutine on viewModelScope, which first sets the loading state
            // and then records the newer timestamp.
            refresh()
        }
    }

    private suspend fun fetchServerTimestamp(): Long =
        withContext(Dispatchers.IO) {
            Setting.getLongSetting(
                AppApplication.getInstance().getDatabase(),
                "setting_key.server_timestamp",
                0L
            )
        }

    fun toggleFavorite(item: Playable2) = viewModelScope.launch() {
        // The analytics event is reported only when toggle returns true.
        if (favoritesUseCase.toggle(item)) {
            CountryRadiosApplication.getInstance().facebookAnalytics.reportAddedToFavorites()
        }
    }

    private suspend fun loadTabContent(tabId: String): List<Any> = withContext(Dispatchers.IO) {
        // Only the two country-top tab ids get a fallback list; every other id uses the tab items
        // alone.
        when (tabId) {
            "COUNTRY_TOP",
            "REGIONAL_APP_COUNTRY_TOP" -> loadOrDefaultItems()
            else -> loadTabItems()
        }
    }

    private suspend fun loadOrDefaultItems() = coroutineScope {
        val items = loadTabItems()
        ensureActive()
        // An empty tab list falls back to the top stations, so these tabs show stations when the
        // tab has no items.
        if (items.isEmpty()) loadRecentItems() else items
    }

    /**
     * Returns at most 1000 top stations.
     */
    private fun loadRecentItems() =
        contentRepository.getTopStations(1000).toList()

    private suspend fun loadTabItems(): List<Any> = coroutineScope {
        // With no tab of this type, the result is an empty list.
        val tab = homeTabsRepository.getFirstTabOfType(tabType)
        if (tab == null) {
            emptyList<Any>()
        } else {
            // Only the first 1000 tab items are used.
            val tabItems = tab.items.take(1000)

            if (tabItems.isEmpty()) {
                emptyList<Any>()
            } else {
                // Ids are gathered first so all stations are fetched in one repository call.
                val radioIds = tabItems
                    .filterIsInstance<HomeTabItemData.RadioData>()
                    .map { it.radioId }
                ensureActive()
                val radios = contentRepository.getStationsWithIds(radioIds)
                val result = ArrayList<Any>()
                // The result keeps the tab order. result.size is 0 until something is added, so
                // the periodic check also runs on every skipped radio before the first item.
                for (tabItemData in tabItems) {
                    when (tabItemData) {
                        is HomeTabItemData.RadioData -> {
                            // Radios whose id the repository did not return are left out without
                            // error.
                            val radio = radios[tabItemData.radioId]
                            if (radio != null) {
                                result.add(radio)
                            }
                        }
                        is HomeTabItemData.PodcastData -> {
                            result.add(
                                Podcast(
                                    tabItemData.podcast.id,
                                    tabItemData.podcast.name,
                                    null,
                                    tabItemData.podcast.artistName,
                                    tabItemData.podcast.artworkUrl
                                )
                            )
                        }
                    }
                    // Check for cancellation once in a while (every 50 items) as this could take some time
                    if (result.size % 50 == 0) ensureActive()
                }
                ensureActive()
                result
            }
        }
    }

    class HomeTabViewModelFactory(
        private val tabType: String,
        private val homeTabsRepository: HomeTabsRepository,
        private val contentRepository: AppContentRepository,
        private val favoritesUseCase: UserContentUseCase
    ) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked because create ignores modelClass and always returns a
         * HomeTabViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HomeTabViewModel(tabType, homeTabsRepository,
                contentRepository, favoritesUseCase) as T
        }
    }
}
