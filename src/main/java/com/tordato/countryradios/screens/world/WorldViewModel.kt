/*
 * Loads the world screen's station list and toggles favorites. Loading starts once, from init, on
 * the IO dispatcher. stations first emits LoadingState, then ContentState with the repository's
 * result, or ErrorState if the result is null or the call throws. The factory supplies the
 * repository and favorites use case, so the model has to be obtained through it.
 */
package com.tordato.countryradios.screens.world

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WorldViewModel(private val repository: CatalogRepository, private val favoritesUseCase: UserContentUseCase) : ViewModel() {

    class WorldViewModelFactory(private val repository: CatalogRepository, private val favoritesUseCase: UserContentUseCase) : ViewModelProvider.Factory {
        /**
         * Returns a WorldViewModel whatever class is asked for; the unchecked cast holds only when
         * modelClass is WorldViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return WorldViewModel(repository, favoritesUseCase) as T
        }
    }

    private val stationsLiveData = MutableLiveData<ViewState<List<Radio>>>()

    /**
     * Runs once per ViewModel instance, so a configuration change that reuses the model does not
     * reload. stationsLiveData is declared above, so it already exists when the coroutine posts.
     */
    init {
        loadStations()
    }

    val stations = stationsLiveData.asLiveData()

    private fun loadStations() = viewModelScope.launch(Dispatchers.IO) {
        // postValue is needed off the main thread. Values posted before the main thread dispatches
        // them are merged, so an observer may see only the final state.
        stationsLiveData.postValue(ViewState.LoadingState)

        try {
            stationsLiveData.postValue(
                repository.getLatestPodcasts()?.let {
                    // Wrap the data in ContentState
                    ViewState.ContentState(it)
                } ?: run {
                    // Replace null with ErrorState
                    ViewState.ErrorState(NullPointerException("World stations returned null"))
                }
            )
        } catch (e: Throwable) {
            // Propagate the Exception as ErrorState
            stationsLiveData.postValue(ViewState.ErrorState(e))
        }
    }

    /**
     * Toggles the favorited value of the [item] object and reports newly added favorites
     */
    fun toggleFavorite(item: Playable2) {
        // Only a toggle that returns true is reported to analytics; removing a favorite reports
        // nothing.
        val isFavorited = favoritesUseCase.toggle(item)
        if (isFavorited) {
            val app = CountryRadiosApplication.getInstance()
            val fbAnalytics = app.facebookAnalytics
            fbAnalytics.reportAddedToFavorites()
        }
    }
}
