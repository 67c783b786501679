/*
 * Loads the country regions on a background dispatcher and publishes Loading, Content or Error as
 * LiveData. A load starts as soon as the view model is created.
 */
package com.tordato.countryradios.screens.regions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.model.RegionData
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class RegionsListViewModel(private val repository: CatalogRepository) : ViewModel() {

    private var loadJob: Job? = null
    private val _state = MutableLiveData<ViewState<List<RegionData>>>()
    val state: LiveData<ViewState<List<RegionData>>> = _state.asLiveData()

    init {
        loadRegions()
    }

    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }

    /**
     * Cancelling the previous job first means only the latest call can publish a result.
     */
    fun loadRegions() {
        loadJob?.cancel()
        // postValue is used because the job runs on Dispatchers.IO.
        _state.postValue(ViewState.LoadingState)

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val regions = repository.getCountries()
                if (isActive) _state.postValue(ViewState.ContentState(regions))
            } catch (error: Throwable) {
                // Catching Throwable also catches cancellation, so the isActive check keeps a
                // cancelled load from posting an error.
                if (isActive) _state.postValue(ViewState.ErrorState(error))
            }
        }
    }

    /**
     * Factory for [RegionsListViewModel]
     * */
    class RegionsListViewModelFactory(val repository: CatalogRepository) : ViewModelProvider.Factory {
        /**
         * The cast is unchecked, so the factory returns a RegionsListViewModel whatever class is
         * requested.
         */
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM =
                RegionsListViewModel(repository) as VM
    }
}
