/*
 * Loads the world items from the content repository on the IO dispatcher and exposes them as a
 * ViewState that goes from loading to success or error. It also toggles favorites through the use
 * case. The constructor takes arguments, so the nested Factory builds it, and init starts the
 * first load.
 */
package com.tordato.countryradios.screens.world

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WorldPlayablesViewModel(
    private val repository: ContentRepository,
    private val favoritesUseCase: UserContentUseCase
) : ViewModel() {

    private val mutableItems = MutableLiveData<ViewState<List<UserSelectable>>>()
    val items = mutableItems.asLiveData()

    class Factory(
        private val repository: ContentRepository,
        private val favoritesUseCase: UserContentUseCase
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The requested modelClass is not checked, so this factory returns this view model for
            // any class asked of it.
            return WorldPlayablesViewModel(repository, favoritesUseCase) as T
        }
    }

    init {
        loadItems()
    }

    fun loadItems() = viewModelScope.launch(Dispatchers.IO) {
        // This value is posted from a background thread, and LiveData keeps only the last value
        // posted before the main thread runs, so a fast load may skip this state.
        mutableItems.postValue(ViewState.LoadingState)
        runCatching {
            val worldItems = repository.worldItems()
            mutableItems.postValue(
                if (worldItems != null) {
                    ViewState.Success(worldItems)
                } else {
                    ViewState.ErrorState("World stations returned null")
                }
            )
        }.onFailure {
            mutableItems.postValue(ViewState.ErrorState(it))
        }
    }

    fun toggleFavorite(item: UserSelectable) {
        // This runs on the caller's thread, and listeners are told only when toggle returns true.
        if (favoritesUseCase.toggle(item)) {
            CountryRadiosApplication.getInstance().getFavoritesNotifier().notifyFavoritesChanged()
        }
    }
}
