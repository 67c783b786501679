/*
 * Loads three lists of playables for the favorites/recents screen: favorites, recents and a top
 * list. Each list is loaded on the IO dispatcher inside viewModelScope and reported as a ViewState
 * through LiveData. Every load cancels its previous job, posts LoadingState, then posts either
 * ContentState or ErrorState. The top list asks one use case first and falls back to a second when
 * the first returns null or an empty list. Favorite toggling is a suspend call for the UI, and
 * player state and screen events are forwarded unchanged through their own LiveData.
 */
package com.tordato.countryradios.screens.favoritesrecents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.playables.PlayablesUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase2
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.FavoritesEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoritesRecentsViewModel : ViewModel() {

    /**
     * Only this class posts to the mutable holders; observers get the matching public properties
     * declared below.
     */
    private val favoritesState = MutableLiveData<ViewState<List<Playable2>>>()
    private val recentsState = MutableLiveData<ViewState<List<Playable2>>>()
    private val topState = MutableLiveData<ViewState<List<Playable2>>>()
    private val playerActionState = MutableLiveData<UiPlayerState>()
    private val eventState = MutableLiveData<FavoritesEvent>()

    val favorites: LiveData<ViewState<List<Playable2>>> = favoritesState.asLiveData()
    val recents: LiveData<ViewState<List<Playable2>>> = recentsState.asLiveData()
    val top: LiveData<ViewState<List<Playable2>>> = topState.asLiveData()
    val playerActions: LiveData<UiPlayerState> = playerActionState.asLiveData()
    val events: LiveData<FavoritesEvent> = eventState.asLiveData()

    /**
     * Each job is the latest running load for its list. A new call cancels it so an older, slower
     * load cannot post over a newer result.
     */
    private var favoritesJob: Job? = null
    private var recentsJob: Job? = null
    private var topJob: Job? = null

    /**
     * This one lazy instance is shared by loadFavorites, loadRecents and userContentUseCase, so
     * all three read and write the same user data.
     */
    private val repository: UserDataRepository by lazy {
        UserDataRepository()
    }
    /**
     * Used only by loadTop as its first source. recentsUseCase is loadTop's fallback, whatever the
     * names suggest.
     */
    private val favoritesUseCase by lazy {
        PlayablesUseCase(
            AppApplication.getInstance().homeTabsRepository,
            CountryContentRepository()
        )
    }
    private val recentsUseCase by lazy {
        PlayablesUseCase2(
            AppApplication.getInstance().homeTabsRepository,
            CountryContentRepository()
        )
    }
    private val userContentUseCase by lazy {
        UserContentUseCase(repository, PodcastRepository, AppApplication.getInstance().analyticsManager)
    }


    /* ******************************************************************************************* */
    // LOAD

    fun loadAll() {
        loadFavorites()
        loadRecents()
        loadTop()
    }

    fun loadFavorites() {
        // Cancelling before posting LoadingState keeps the old job from posting after the new
        // loading state. postValue is used because the coroutine runs off the main thread.
        favoritesJob?.cancel()
        favoritesState.postValue(ViewState.LoadingState)
        favoritesJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val items = repository.favoriteItems.map { it.playable }
                // If the job was cancelled while the repository was being read, nothing is posted,
                // so the state set by a newer call is kept.
                if (isActive) {
                    favoritesState.postValue(ViewState.ContentState(items))
                }
            } catch (ex: Exception) {
                if (isActive) {
                    favoritesState.postValue(ViewState.ErrorState(ex))
                }
            }
        }
    }

    fun loadRecents() {
        recentsJob?.cancel()
        recentsState.postValue(ViewState.LoadingState)
        recentsJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val items = repository.recentItems.map { it.playable }
                if (isActive) {
                    recentsState.postValue(ViewState.ContentState(items))
                }
            } catch (ex: Exception) {
                if (isActive) {
                    recentsState.postValue(ViewState.ErrorState(ex))
                }
            }
        }
    }

    fun loadTop() {
        topJob?.cancel()
        topState.postValue(ViewState.LoadingState)
        topJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val favorites = favoritesUseCase.loadRadioPlayables(25)
                // ensureActive throws CancellationException once the job is cancelled. That
                // exception is caught below like any other Exception.
                ensureActive()
                // For example, a first source returning null or an empty list leads to a second
                // request for up to 25 top playables.
                if (favorites.isNullOrEmpty()) {
                    // Fall back to the top playables when the first source returns nothing
                    val recents = recentsUseCase.loadTopPlayables(25)
                    ensureActive()
                    topState.postValue(ViewState.ContentState(recents))
                } else {
                    topState.postValue(ViewState.ContentState(favorites))
                }
            } catch (ex: Exception) {
                // If the catch was reached through cancellation, this rethrows, so a cancelled
                // load never posts ErrorState.
                ensureActive()
                topState.postValue(ViewState.ErrorState(ex))
            }
        }
    }

    /* ******************************************************************************************* */
    // ACTIONS

    suspend fun toggleFavorite(playable: Playable2): Boolean =
        withContext(Dispatchers.IO) {
            ensureActive()

            // The returned Boolean is the favorite state after the toggle: true means the playable
            // is now a favorite.
            val isFavorite = userContentUseCase.toggle(playable)

            ensureActive()
            // Analytics is reported only when a favorite is added, not when one is removed.
            if (isFavorite) {
                CountryRadiosApplication.getInstance().facebookAnalytics.reportAddedToFavorites()
            }

            isFavorite
        }

    fun postDefaultEvent() {
        eventState.postValue(FavoritesEvent.Refresh)
    }

    fun postOtherEvent() {
        eventState.postValue(FavoritesEvent.OpenFavoritesEvent)
    }

    fun postPlayerAction(playing: Boolean, currentPlayable: MediaId?) {
        // The playing flag and current media id are wrapped together so observers receive both in
        // one update. A null id is passed through as is.
        playerActionState.postValue(UiPlayerState(playing, currentPlayable))
    }


}
