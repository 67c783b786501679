/*
 * Relays main-screen actions and deeplink results to observers as one-time events. The post
 * methods push Event values into actionEvents. loadPodcast and handleParsedAction look up an item
 * on a background coroutine, check whether the user has already selected it, and post a deeplink
 * info to podcastEvents or highlightEvents. The UI observes the LiveData views, can pass that info
 * back to savePodcast or saveStation, and calls clearEvents to reset the two nullable streams.
 */
package com.tordato.countryradios.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.DbItem
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.parsers.model.NavigationTarget
import com.tordato.countryradios.screens.common.tooltips.parsing.TooltipData.HighlightHomeTab
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {
    /**
     * Created on first use. The selection checks and both save use cases share this one instance.
     */
    private val repository by lazy { UserDataRepository() }
    /**
     * Posted through postValue, so any thread may post. The actions view below is what observers
     * should read.
     */
    val actionEvents = LiveEvent<Event>()
    val actions: LiveData<Event> = actionEvents.asLiveData()

    val highlightEvents = LiveEvent<Pair<String?, RadioDeeplinkInfo>?>()
    val highlights = highlightEvents.asLiveData()

    val podcastEvents = LiveEvent<PodcastDeeplinkInfo?>()
    val podcasts = podcastEvents.asLiveData()

    fun loadPodcast(dalId: Long) = viewModelScope.launch(Dispatchers.Default) {
        // Look up locally first, then fall back to the second source
        val podcast = PodcastRepository.getPodcast(dalId) ?: PodcastRepository.fetchPodcast(dalId)
        // The == true comparison turns a missing podcast into false, so isSelected is false when
        // both lookups return null.
        val isSelected = podcast?.let { repository.isSelected(it) } == true
        // This posts even when no podcast was found, so observers receive info whose podcast is
        // null.
        podcastEvents.postValue(PodcastDeeplinkInfo(dalId, isSelected, podcast))
    }


    fun postDeeplinkTab(type: HighlightHomeTab?) {
        actionEvents.postValue(Event.DeeplinkSelectHomeTab(type))
    }

    /**
     * A null destinationScreen gives DeeplinkSelectHomeTab(null). Otherwise, whatever fromTabKey
     * returns for the key is passed on unchanged.
     */
    fun parseDeeplinkTab(destinationScreen: String?) {
        actionEvents.postValue(
            Event.DeeplinkSelectHomeTab(
                destinationScreen?.let {
                    HighlightHomeTab.fromTabKey(it)
                }
            )
        )
    }

    fun handleParsedAction(action: NavigationTarget.PlayRadio, targetVolume: String?) {
        val radioId = action.eitherRadioID
        val slug = action.eitherWebsiteSlug
        // Nothing is launched when the action carries neither an ID nor a slug.
        if (radioId == null && slug == null) return

        viewModelScope.launch(Dispatchers.Default) {
            val db = AppApplication.getInstance().getDatabase()
            // Try ID first, fallback to Slug
            val radio = when {
                // The ID wins: when radioId is set, the slug is never tried, even if getById finds
                // nothing. A null result ends the coroutine without posting.
                radioId != null -> Radio.getById(db, radioId)
                slug != null -> Radio.getByRegionalSlug(db, slug)
                else -> null
            } ?: return@launch

            val isSelected = repository.isSelected(radio)
            val info = RadioDeeplinkInfo(radio.id, radio.title, isSelected, radio)

            // The volume rides along as the pair's first value and may be null, for example (null,
            // info).
            highlightEvents.postValue(targetVolume to info)
        }
    }

    fun postTooltipHighlight(
            message: String,
            type: HighlightHomeTab,
            preferenceName: String
    ) {
        actionEvents.postValue(
            Event.TooltipHighlightHomeTab(
                message,
                type,
                preferenceName
            )
        )
    }

    fun postItemClick(item: DbItem, statisticsOpenSource: String?) {
        actionEvents.postValue(Event.ClickedItem(item, statisticsOpenSource))
    }

    fun postSearchBarClick() {
        actionEvents.postValue(Event.ClickedSearchBar)
    }

    /**
     * A new use case is built on each call. Nothing is saved when info.podcast is null.
     */
    fun savePodcast(info: PodcastDeeplinkInfo) = viewModelScope.launch(Dispatchers.Default) {
        val useCase = UserContentUseCase(
            repository,
            PodcastRepository,
            AppApplication.getInstance().analyticsManager
        )
        info.podcast?.let {
            useCase.setSelected(it, true)
        }
    }

    fun saveStation(info: RadioDeeplinkInfo) = viewModelScope.launch(Dispatchers.Default) {
        val useCase = UserContentUseCase(
            repository,
            PodcastRepository,
            AppApplication.getInstance().analyticsManager
        )
        // As in savePodcast, a null radio makes this a no-op.
        info.radio?.let {
            useCase.setSelected(it, true)
        }
    }

    fun postAutoPlay(item: DbItem, targetVolume: Float) {
        actionEvents.postValue(Event.AutoPlayFirstSession(item, targetVolume))
    }

    /**
     * Uses the value setter rather than postValue, so it clears synchronously and must run on the
     * main thread.
     */
    fun clearEvents() {
        highlightEvents.value = null
        podcastEvents.value = null
    }

    /**
     * The payloads carried by actionEvents. Observers tell them apart by type.
     */
    interface Event {
        data class DeeplinkSelectHomeTab(val type: HighlightHomeTab?) : Event
        data class TooltipHighlightHomeTab(val message: String, val type: HighlightHomeTab, val preferenceName: String) : Event
        data class ClickedItem(val item: DbItem, val statisticsOpenSource: String?) : Event
        data class AutoPlayFirstSession(val item: DbItem, val targetVolume: Float) : Event
        data object ClickedSearchBar : Event
    }
}
