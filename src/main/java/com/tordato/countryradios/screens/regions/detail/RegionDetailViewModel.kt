/*
 * Loads the radio stations of one region on a background coroutine and publishes them as a
 * ViewState stream of loading, content or error. loadStations posts the loading state at once and
 * starts a job that later posts content or an error. A newer call, or onCleared, cancels the older
 * job, so that job's outcome is dropped. The nested factory builds an instance from the repository
 * and the use case.
 */
package com.tordato.countryradios.screens.regions.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class RegionDetailViewModel(
    private val repository: CatalogRepository,
    private val favoritesUseCase: UserContentUseCase
) : ViewModel() {

    private var loadJob: Job? = null
    private val resultState = MutableLiveData<ViewState<List<Radio>>>()
    val results: LiveData<ViewState<List<Radio>>> = resultState.asLiveData()

    override fun onCleared() {
        loadJob?.cancel()
        loadJob = null
    }

    fun loadStations(regionId: Long) {
        loadJob?.cancel()
        // postValue is used rather than setValue because later values come from the IO thread. The
        // loading state is queued before the job starts.
        resultState.postValue(ViewState.LoadingState)
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val data = repository.getStationsByGenre(regionId, -1)
                // Checked so that a job cancelled by a newer call cannot overwrite that call's
                // state.
                if (isActive) {
                    resultState.postValue(ViewState.ContentState(data))
                }
            } catch (t: Throwable) {
                if (isActive) {
                    resultState.postValue(ViewState.ErrorState(t))
                }
            }
        }
    }

    class RegionDetailViewModelFactory(
        private val repository: CatalogRepository,
        private val favoritesUseCase: UserContentUseCase
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return RegionDetailViewModel(repository, favoritesUseCase) as T
        }
    }
}
