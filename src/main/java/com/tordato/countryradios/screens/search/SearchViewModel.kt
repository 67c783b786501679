/*
 * Holds the search screen's state and one-shot UI events. search() fetches results on the IO
 * dispatcher, converts stations and podcasts in parallel, and posts a loading, content or error
 * ViewState to results. A content state for the same query that is no older than 30 minutes stops
 * a new fetch. Click tracking reads the search uuid from the current content and compares it with
 * pendingQuery, which each successful search sets and the first tracked click clears. Only one
 * click per result set is reported. The other public methods only post events or navigation state
 * for the view to observe.
 */
package com.tordato.countryradios.screens.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.gamesapi.repository.GamesRepository
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcast
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.FavoritesEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hadilq.liveevent.LiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.TimeUnit

class SearchViewModel(
    private val repository: SearchRepository,
    private val contentRepository: CatalogRepository,
    private val favoritesUseCase: UserContentUseCase,
    private val gamesRepository: GamesRepository,
) : ViewModel() {

    /**
     * Any ContentState posted here carries a SearchResultResolved, and both search() and
     * trackItemClick() cast its data to that type.
     */
    private val resultsLive = MutableLiveData<ViewState<*>>()
    private val navigationLive = MutableLiveData<UiPlayerState>()
    private val messageLive = LiveEvent<FavoritesEvent>()
    private val itemLive = LiveEvent<SearchUiAction>()

    val results: LiveData<ViewState<*>> = resultsLive.asLiveData()
    val navigationView: LiveData<UiPlayerState> = navigationLive.asLiveData()
    val messageView: LiveData<FavoritesEvent> = messageLive.asLiveData()
    val itemView: LiveData<SearchUiAction> = itemLive.asLiveData()

    /**
     * This is the fetch in flight. It is cancelled before a new one starts, and together with the
     * isActive checks this keeps a stale search from overwriting newer state.
     */
    private var searchJob: Job? = null

    data class SearchResultResolved(
        val query: String,
        val timestamp: Long,
        val searchUuid: String?,
        val stations: List<Any>,
        val podcasts: List<Podcast>
    )

    // Search uuid of the latest results; consumed by the first tracked click on them
    private var pendingQuery = java.util.concurrent.atomic.AtomicReference<String?>(null)

    fun onItemClicked(position: Int, item: Playable2) {
        /**
         * Tracking runs on GlobalScope, so it is not tied to this ViewModel's lifetime. Any
         * failure is recorded to Crashlytics instead of being thrown. The play action below is
         * posted at once, without waiting for tracking.
         */
        GlobalScope.launch(Dispatchers.IO) {
            try {
                trackItemClick(position, item)
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        itemLive.postValue(SearchUiAction.PlayItem(item))
    }

    private fun trackItemClick(position: Int, playable: Playable2) {
        // Only Podcast and Radio clicks are tracked. Any other Playable2 returns before
        // pendingQuery is touched.
        val type = when (playable) {
            is Podcast -> com.garlano.ituner.repositories.search.SearchType.PODCAST
            is com.garlano.mytuner.dataprovider.db.objects.Radio -> com.garlano.ituner.repositories.search.SearchType.RADIO
            else -> return
        }

        val objectId = playable.objectId
        val currentContent = resultsLive.value as? com.tordato.countryradios.base.viewmodel.ViewState.ContentState<*>
        val resolved = currentContent?.data as SearchResultResolved?
        val currentUuid = resolved?.searchUuid

        // Without a uuid the click cannot be attributed to a search, so it returns early.
        if (currentUuid.isNullOrBlank()) return
        
        // getAndSet(null) consumes the pending uuid atomically, so concurrent clicks cannot both
        // match. After a search with uuid u1, the first click matches and is sent, and the second
        // reads null and is dropped.
        val matchedUuid = pendingQuery.getAndSet(null)
        if (matchedUuid == currentUuid) {
            // The position is sent 1-based, so adapter position 0 is reported as 1.
            repository.trackClick(
                searchUuid = currentUuid,
                position = position + 1,
                type = type,
                objectId = objectId
            )
        }
    }

    fun onItemPositionSelected(position: Int) {
        itemLive.postValue(SearchUiAction.NavigateToContent(position))
    }

    fun refreshFavorite(item: Playable2) {
        if (favoritesUseCase.toggle(item)) {
            CountryRadiosApplication.getInstance().facebookAnalytics.reportAddedToFavorites()
        }
    }

    fun clearMessage() {
        messageLive.postValue(FavoritesEvent.OpenFavoritesEvent)
    }

    fun search(searchText: String, isUserQuery: Boolean) {
        // Only an existing ContentState can skip the fetch; a loading or error state always
        // fetches again.
        val current = resultsLive.value
        if (current is ViewState.ContentState<*>) {
            val resolved = current.data as SearchResultResolved
            // toMinutes truncates, so results 30 min 59 s old count as 30 and are reused. A
            // refetch happens only from 31 whole minutes on, or when the query differs.
            val elapsedTime =
                TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - resolved.timestamp)

            if (resolved.query != searchText || // if results are for a different query
                elapsedTime > 30 // or are from 30+ min ago
            ) {
                // search again
            } else {
                // don't search again
                Timber.d("Has results for query $searchText, skipping fetch")
                return
            }
        }

        searchJob?.cancel()

        resultsLive.postValue(ViewState.LoadingState)

        searchJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // Only queries marked as user queries are recorded in the games repository.
                if (isUserQuery) {
                    gamesRepository.recordSearch(searchText)
                }

                val result = repository.search(searchText)
                
                if (result == null) {
                    // A null response becomes an ErrorState rather than empty content.
                    if (isActive) resultsLive.postValue(ViewState.ErrorState(RuntimeException("Search results for \"$searchText\" came back null")))
                    return@launch
                }

                // Both conversions run concurrently, and the result is built only after both have
                // finished.
                val stationsAsync = async { convertStations(result.stations) }
                val podcastsAsync = async { convertPodcasts(result.podcasts) }

                val stations = stationsAsync.await()
                val podcasts = podcastsAsync.await()

                if (isActive) { // ensure that the search isn't cancelled
                    val resolved = SearchResultResolved(
                        query = searchText,
                        timestamp = System.currentTimeMillis(),
                        searchUuid = result.searchUuid,
                        stations = stations,
                        podcasts = podcasts
                    )
                    // This is set just before the content is posted, so the first click on these
                    // results finds a matching uuid.
                    pendingQuery.set(result.searchUuid)
                    resultsLive.postValue(ViewState.ContentState(resolved))
                }
            } catch (e: Exception) {
                // A cancelled search throws CancellationException with isActive false, so
                // cancellation is never shown as an error.
                if (isActive)
                    resultsLive.postValue(ViewState.ErrorState(e))
            }
        }
    }

    private fun convertStations(stations: List<Long>): List<Any> {
        // Null play-count entries are dropped, so the list can be shorter than the ids passed in.
        return contentRepository.getPlayCounts(stations).filterNotNull()
    }


    private fun convertPodcasts(apiPodcasts: List<APIPodcast>): List<Podcast> {
        // One Podcast is built per APIPodcast, keeping the input order.
        return apiPodcasts.map { apiPodcast ->
            Podcast(
                apiPodcast.id,
                apiPodcast.name,
                null,
                apiPodcast.artistName,
                apiPodcast.artworkUrl
            )
        }
    }

    fun showNoResults() {
        messageLive.postValue(FavoritesEvent.Refresh)
    }

    fun postNavigation(isConnected: Boolean, mediaId: MediaId?) {
        navigationLive.postValue(
            UiPlayerState(
                isConnected,
                mediaId
            )
        )
    }

    override fun onCleared() {
        // Only the search fetch is cancelled here; tracking coroutines already launched on
        // GlobalScope keep running.
        searchJob?.cancel()
        searchJob = null
    }
}
