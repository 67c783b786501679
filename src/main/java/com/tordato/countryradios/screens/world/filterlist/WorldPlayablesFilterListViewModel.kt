/*
 * Loads a list of Radio items between two optional bounds and exposes each stage of the load as a
 * ViewState through LiveData. loadItems starts a coroutine on the IO dispatcher that posts
 * Loading, then Content or Error, into a private MutableLiveData. Observers only see the read-only
 * results view of it. The nested factory builds the view model from its two dependencies.
 */
package com.tordato.countryradios.screens.world.filterlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * favoritesUseCase is stored but no method shown here uses it.
 */
class WorldPlayablesFilterListViewModel(
    private val repository: CatalogRepository,
    private val favoritesUseCase: UserContentUseCase
) : ViewModel() {

    private val mutableResult: MutableLiveData<ViewState<List<Radio>>> = MutableLiveData()

    /**
     * Read-only view of mutableResult, so only this class can post states.
     */
    val results: LiveData<ViewState<List<Radio>>> = mutableResult.asLiveData()

    /**
     * Either bound may be null and is passed on unchanged to the repository; the returned Job lets
     * a caller cancel the load.
     */
    fun loadItems(minTeaCount: Long?, maxTeaCount: Long?): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            // postValue is needed because this runs off the main thread, and Loading is posted
            // before the request starts.
            mutableResult.postValue(ViewState.LoadingState)
            try {
                val response = repository.getTracksBetween(minTeaCount, maxTeaCount)
                // Once the coroutine is cancelled, for example by viewModelScope clearing, no
                // result is posted.
                if (isActive) {
                    val viewState: ViewState<List<Radio>> = ViewState.ContentState(response)
                    mutableResult.postValue(viewState)
                }
            } catch (e: Throwable) {
                if (isActive) {
                    mutableResult.postValue(ViewState.ErrorState(e))
                }
            }
        }
    }

    class ViewModelFactory(
        private val repository: CatalogRepository,
        private val favoritesUseCase: UserContentUseCase
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always returns this view model, so it is only correct when
            // that type is requested.
            return WorldPlayablesFilterListViewModel(repository, favoritesUseCase) as T
        }
    }
}
