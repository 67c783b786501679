/*
 * Loads a podcast's episodes and description on the IO dispatcher and exposes the outcome through
 * state as loading, content or error. Loading starts in init. Each call to startLoading cancels
 * the job before it, so only the newest load can post a result. onCleared cancels any running job
 * when the view model is discarded.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PodcastDetailLoaderViewModel(
    private val podcast: Podcast
) : ViewModel() {

    private var loadJob: Job? = null
    private val mutableState = MutableLiveData<ViewState<PodcastDetailData>>()
    val state: LiveData<ViewState<PodcastDetailData>> = mutableState.asLiveData()

    init {
        startLoading()
    }

    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }

    fun startLoading() {
        loadJob?.cancel()
        mutableState.postValue(ViewState.LoadingState)
        // postValue is used because this coroutine runs off the main thread.
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = loadDetailData(podcast.id)
                // The isActive check keeps a cancelled load from overwriting the state of the load
                // that replaced it. A cancellation thrown inside loadDetailData lands in the catch
                // and is dropped by the same check.
                if (!isActive) return@launch
                mutableState.postValue(ViewState.ContentState(result))
            } catch (throwable: Throwable) {
                if (!isActive) return@launch
                mutableState.postValue(ViewState.ErrorState(throwable))
            }
        }
    }

    private fun loadDetailData(id: Long): PodcastDetailData {
        val repository = PodcastRepository
        // The episodes come from the store the media service plays episodes from (its
        // getLocalEpisode reads what this fetch caches).
        val episodes = PodcastsRepository.getInstance().getEpisodesForPodcast(id, true)
        val fetchedPodcast = repository.fetchPodcast(id)
        val description = fetchedPodcast?.description.orEmpty()
        // A null episode list throws here and is reported as ErrorState, while a missing podcast
        // only gives an empty description.
        return PodcastDetailData(description = description, episodes = episodes!!)
    }

    /**
     * The factory passes the podcast into the constructor. It returns this view model whatever
     * class is requested.
     */
    class PodcastDetailViewModelFactory(
        private val podcast: Podcast
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return PodcastDetailLoaderViewModel(podcast) as T
        }
    }
}
