/*
 * Drives the main screen through one-shot LiveEvent streams. Click, tab and tooltip calls post
 * UiEvent values. The deep-link and podcast loaders query data off the main thread, then post
 * RadioInfo or PodcastInfo with a favorite flag. Observers read the public LiveData views, and
 * resetRadioInfo clears both info streams to null from the main thread. The MainActivityRepository
 * is created lazily on first use, and each favorite write goes through a new UserContentUseCase.
 */
package com.tordato.countryradios.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.toLiveData
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.MainActivityRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.parsers.model.DeeplinkAction
import com.tordato.countryradios.screens.common.tooltips.parsing.Tooltip
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivityViewModel : ViewModel() {

    /**
     * Each event is posted with postValue, so these methods may be called from any thread. If two
     * events are posted before the main thread runs, LiveData delivers only the last one.
     */
    interface UiEvent {
        data class DeeplinkSelectHomeTab(val tabKey: String?) : UiEvent
        data class TooltipHighlightHomeTab(val message: String, val type: Tooltip.ViewTarget, val preferenceName: String) : UiEvent
        data object ClickedSearchBar : UiEvent
        data class ClickedItem(val item: NavigationEntityItem, val statisticsOpenSource: String?) : UiEvent
    }
    /**
     * Kotlin's lazy is synchronized by default, so coroutines on Dispatchers.Default that read
     * repository at the same time still share one instance.
     */
    private val repositoryLazy: Lazy<MainActivityRepository> = lazy { createRepository() }
    private fun createRepository(): MainActivityRepository = MainActivityRepository()
    private val repository: MainActivityRepository get() = repositoryLazy.value

    private val uiEvents = LiveEvent<UiEvent>()
    /**
     * Pairs the statistics open source with the loaded radio, while null means the stream has been
     * cleared.
     */
    private val radioInfoEvents = LiveEvent<Pair<String?, RadioInfo>?>()
    private val podcastInfoEvents = LiveEvent<PodcastInfo?>()

    val uiEventsLive: LiveData<UiEvent> = uiEvents.toLiveData()
    val radioInfoLive: LiveData<Pair<String?, RadioInfo>?> = radioInfoEvents.toLiveData()
    val podcastInfoLive: LiveData<PodcastInfo?> = podcastInfoEvents.toLiveData()

    fun selectHomeTab(key: String?) {
        uiEvents.postValue(UiEvent.DeeplinkSelectHomeTab(key))
    }

    fun highlightHomeTab(message: String, type: Tooltip.ViewTarget, preferenceName: String) {
        uiEvents.postValue(UiEvent.TooltipHighlightHomeTab(message, type, preferenceName))
    }

    fun onSearchBarClicked() {
        uiEvents.postValue(UiEvent.ClickedSearchBar)
    }

    fun onItemClicked(item: NavigationEntityItem, statisticsOpenSource: String?) {
        uiEvents.postValue(UiEvent.ClickedItem(item, statisticsOpenSource))
    }

    fun loadRadioDeepLink(action: DeeplinkAction.OpenRadio, statisticsOpenSource: String?) {
        val id: Long? = action.radioId
        val slug: String? = action.websiteSlug
        // With neither an id nor a slug there is nothing to look up, so no coroutine starts and no
        // event is posted.
        if (id == null && slug == null) {
            return
        }

        viewModelScope.launch(Dispatchers.Default) {
            val db = MyApplication.instance.database
            // The id takes priority: an action with both id 5 and a slug queries only findById(db,
            // 5).
            val radio = when {
                id != null -> {
                    Radio.queries.findById(db, id)
                }
                slug != null -> {
                    Radio.queries.findBySlug(db, slug)
                }
                else -> null
            }

            // An unknown radio ends the coroutine silently, and observers get no event.
            if (radio == null) {
                return@launch
            }

            val isFavorite = repository.isFavorite(radio)

            val radioInfo = RadioInfo(
                radioId = radio.radioId,
                radioTitle = radio.title,
                isFavorite = isFavorite,
                radio = radio
            )

            radioInfoEvents.postValue(statisticsOpenSource to radioInfo)
        }
    }

    fun resetRadioInfo() {
        // Assigning value directly only works on the main thread.
        radioInfoEvents.value = null
        podcastInfoEvents.value = null
    }

    /* podcasts */
    fun loadPodcastInfo(id: Long) = viewModelScope.launch(Dispatchers.Default) {
        // Looks the podcast up locally first and fetches it by id only on a miss. If both return
        // null, a PodcastInfo with a null podcast and isFavorite false is still posted.
        var podcast = UserDataRepository.findPodcast(id)
        if (podcast == null) {
            podcast = UserDataRepository.fetchPodcast(id)
        }

        val isFavorite = if (podcast != null) repository.isFavorite(podcast) else false

        val podcastInfo = PodcastInfo(
            podcastId = id,
            isFavorite = isFavorite,
            podcast = podcast
        )

        podcastInfoEvents.postValue(podcastInfo)
    }

    fun addPodcastToFavorites(info: PodcastInfo) = viewModelScope.launch(Dispatchers.Default) {
        // A PodcastInfo without a podcast leads to no write.
        val contentUseCase = UserContentUseCase(
            repository,
            UserDataRepository,
            MyApplication.instance.analyticsManager
        )
        info.podcast?.let { podcast ->
            contentUseCase.setFavorite(podcast, true)
        }
    }

    fun addRadioToFavorites(info: RadioInfo) = viewModelScope.launch(Dispatchers.Default) {
        val contentUseCase = UserContentUseCase(
            repository,
            UserDataRepository,
            MyApplication.instance.analyticsManager
        )
        // As with podcasts, a RadioInfo whose radio is null is skipped.
        info.radio?.let { radio ->
            contentUseCase.setFavorite(radio, true)
        }
    }
}
