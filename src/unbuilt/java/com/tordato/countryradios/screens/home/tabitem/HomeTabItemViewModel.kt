/*
 * Loads the playable items for one home tab into a LiveData ViewState and reloads them when the
 * stored server timestamp moves forward. Construction calls loadItems, which records the
 * timestamp, reads items on the IO dispatcher and publishes LoadingState, then ContentState or
 * ErrorState. Top-country tab types fall back to the repository's popular radios when the tab
 * yields nothing. Other types turn tab entries into Radio and Podcast objects in tab order.
 * onScreenStarted compares timestamps to decide on a reload, and toggleFavorite refreshes the
 * playlists data source when its result is true.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.toReadOnly
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItem
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.SettingsHelper
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class HomeTabItemViewModel (
    private val tabType: String,
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: AppContentRepository,
    private val favoritesUseCase: UserContentUseCase,
) : ViewModel(){
    /**
     * Zero until a load reads a non-zero server timestamp; while it is zero, onScreenStarted never
     * reloads.
     */
    private var lastTimestamp: Long = 0

    private val mutableState = MutableLiveData<ViewState<List<Parcelable>>>()

    class Factory(private val tabType: String, private val homeTabsRepository: HomeTabsRepository, private val contentRepository: AppContentRepository, private val favoritesUseCase: UserContentUseCase) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")

            return HomeTabItemViewModel(tabType, homeTabsRepository, contentRepository, favoritesUseCase) as T
        }
    }

    /**
     * Properties and init blocks run in source order, so mutableState already exists when
     * loadItems writes to it here.
     */
    init {
        loadItems()
    }

    val state = mutableState.toReadOnly()

    private suspend fun getDatabaseServerTimestamp(): Long = withContext(Dispatchers.IO) {
        SettingsHelper.getValue(MyApplication.instanceHolder.get().database, "setting_key.server_timestamp", 0L)
    }

    /**
     * viewModelScope launches on the main dispatcher, so the value assignments below run on the
     * main thread.
     */
    fun loadItems() = viewModelScope.launch {
        mutableState.value = ViewState.LoadingState

        try {
            // Read before the items so that any later database update shows up as a larger
            // timestamp in onScreenStarted.
            lastTimestamp = getDatabaseServerTimestamp()
            val dataset: List<Parcelable> = loadItemsInternal(tabType)
            mutableState.value = ViewState.ContentState(dataset)
        } catch (e: Throwable) {
            mutableState.value = ViewState.ErrorState(e)
        }
    }

    private suspend fun loadItemsInternal(tabType: String) : List<Parcelable> = withContext(Dispatchers.IO) {
    when (tabType) {
        "COUNTRY_TOP", "REGIONAL_APP_COUNTRY_TOP" -> loadPopularRadios()
        else -> loadCustomPlayables()
    }
}

    private suspend fun loadCustomPlayables(): List<Parcelable> = coroutineScope {
        val tab = homeTabsRepository.getTab(tabType) ?: run {
            Timber.a("Tab not found: $tabType")
            return@coroutineScope emptyList<Parcelable>()
        }

        // Only the first 1000 tab entries are resolved.
        val tabItems = tab.items.take(1000)
        if (tabItems.isEmpty()) return@coroutineScope emptyList<Parcelable>()

        val radioIds = tabItems.filterIsInstance<HomeTabItem.RadioItem>().map { it.id }
        ensureActive()

        // All radios come from one batch lookup by id.
        val idToContent: Map<Long, Radio> = contentRepository.getRadiosByIds(radioIds)

        // Output keeps tab order. Radio entries whose id is missing from idToContent are dropped,
        // so the list can be shorter than tabItems. Podcast entries are built straight from the
        // tab data.
        mutableListOf<Parcelable>().apply {
            tabItems.forEach { item ->
                when (item) {
                    is HomeTabItem.RadioItem -> idToContent[item.id]?.let { add(it) }

                    is HomeTabItem.PodcastItem -> add(
                        Podcast(
                            item.podcast.id,
                            item.podcast.title,
                            null,
                            item.podcast.itunesGenreId,
                            item.podcast.isFollowedPodcast
                        )
                    )
                }

                // Check for cancellation every 50 collected items
                if (size % 50 == 0) ensureActive()
            }
            // Final check so a load cancelled after the last periodic check does not return a
            // result.
            ensureActive()
        }
    }

    private suspend fun loadPopularRadios() : List<Parcelable> = coroutineScope {
        val items = loadCustomPlayables()
        ensureActive()
        // A missing or empty tab, or one whose radios all fail to resolve, falls back to up to
        // 1000 popular radios, with nulls removed.
        items.ifEmpty {
            getTopRadios()
        }
    }

    private fun getTopRadios() : List<Parcelable> {
        return contentRepository.getPopularRadios(1000).filterNotNull()
    }


    /**
     * Because LoadingState is set, onScreenStarted skips reloading until the next load finishes.
     */
    fun resetState() {
        mutableState.value = ViewState.LoadingState
    }

    /**
     * A reload happens only when the stored timestamp is strictly larger. For example,
     * lastTimestamp 100 and database 120 trigger loadItems, while 100 against 100 does nothing.
     * loadItems launches its own main-thread coroutine.
     */
    fun onScreenStarted() = viewModelScope.launch(Dispatchers.IO) {
        if (lastTimestamp == 0L) {
            return@launch
        }

        val currentState = mutableState.value
        // Don't reload while a load is still in progress
        if (currentState is ViewState.LoadingState) {
            return@launch
        }

        val previousTimestamp = lastTimestamp
        val timestamp = getDatabaseServerTimestamp()
        if (timestamp > previousTimestamp) {
            loadItems()
        }
    }

    /**
     * The playlists data source is refreshed only when toggleFavorite returns true, not when it
     * returns false.
     */
    fun toggleFavorite(item: UserSelectable) = viewModelScope.launch {
        val added = favoritesUseCase.toggleFavorite(item)

        // If added
        if (added) {
            CountryRadiosApplication.instanceHolder.get().playlistsDataSource.refresh()
        }
    }
}
