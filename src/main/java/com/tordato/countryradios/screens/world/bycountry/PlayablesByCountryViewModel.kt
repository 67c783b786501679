/*
 * Loads a list of items with counts from the catalog repository on the IO dispatcher and exposes
 * it as a loading, content or error view state. Constructing the model starts the first load.
 * Callers observe state and may call loadStations again to reload. The nested factory lets a
 * ViewModelProvider build the model with a given repository.
 */
package com.tordato.countryradios.screens.world.bycountry

import androidx.lifecycle.LiveData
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

class PlayablesByCountryViewModel(
    private val repository: CatalogRepository
) : ViewModel() {

    /**
     * Written only with postValue, because loadStations runs on the IO dispatcher and not on the
     * main thread.
     */
    private val mutableState = MutableLiveData<ViewState<List<SimpleItemWithCount>>>()

    /**
     * mutableState is initialized above this block, so the coroutine launched here can post to it
     * even before state below is assigned.
     */
    init {
        loadStations()
    }

    val state: LiveData<ViewState<List<SimpleItemWithCount>>> = mutableState.asLiveData()

    /**
     * Loads the items from the repository and publishes them as view state
     */
    fun loadStations(): Job = viewModelScope.launch(Dispatchers.IO) {
        mutableState.postValue(ViewState.LoadingState)
        // runCatching also catches cancellation, so the isActive checks below stop a cancelled
        // load, for example after viewModelScope is cleared, from posting content or an error.
        runCatching {
            // Each repository entry is turned into a list item by its own map() conversion.
            repository.getGenreCounts().map { countryData ->
                countryData.map()
            }
        }.onSuccess { items ->
            if (isActive) {
                mutableState.postValue(ViewState.ContentState(items))
            }
        }.onFailure { error ->
            if (isActive) {
                mutableState.postValue(ViewState.ErrorState(error))
            }
        }
    }

    class ViewModelFactory(
        private val repository: CatalogRepository
    ) : ViewModelProvider.Factory {
        /**
         * Returns this view model whatever modelClass is asked for, so the unchecked cast holds
         * only when the request is for PlayablesByCountryViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PlayablesByCountryViewModel(repository) as T
        }
    }
}
