/*
 * Loads the genre list as soon as the view model is created and exposes the progress as read-only
 * LiveData holding loading, content or error. The work runs on the IO dispatcher in viewModelScope
 * and maps each genre through GenreStationMapper. Results are posted, so observers receive them on
 * the main thread.
 */
package com.tordato.countryradios.screens.world.bygenre

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.CatalogRepository
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.screens.common.adapters.simple.SimpleItemWithCount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesViewModel(private val repository: CatalogRepository) : ViewModel() {

    private val stateLiveData = MutableLiveData<ViewState<List<SimpleItemWithCount>>>()

    init {
        loadStations()
    }

    val state = stateLiveData.asLiveData()

    fun loadStations(): Job {
        // postValue is needed because this runs off the main thread; if loading and content are
        // both posted before the main thread runs, observers may only see the content.
        return viewModelScope.launch(Dispatchers.IO) {
            stateLiveData.postValue(ViewState.LoadingState)

            try {
                val stations = repository.getGenres()
                    .map { GenreStationMapper.mapToItem(it) }

                // Skips posting once the scope is cancelled, for example after the view model is
                // cleared.
                if (isActive) {
                    stateLiveData.postValue(ViewState.ContentState(stations))
                }
            } catch (error: Throwable) {
                if (isActive) {
                    stateLiveData.postValue(ViewState.ErrorState(error))
                }
            }
        }
    }

    class WorldPlayablesViewModelFactory(private val repository: CatalogRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WorldPlayablesViewModel(repository) as T
    }
}
