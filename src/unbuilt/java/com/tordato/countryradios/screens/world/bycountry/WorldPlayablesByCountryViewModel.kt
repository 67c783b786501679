/*
 * Fetches the world countries from the content repository on the IO dispatcher, maps each one to a
 * Country and posts loading, then success or error, to countries. The first load starts in init,
 * and each later call to loadCountries launches a separate coroutine.
 */
package com.tordato.countryradios.screens.world.bycountry

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.ContentRepository
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WorldPlayablesByCountryViewModel(
    private val repository: ContentRepository
) : ViewModel() {

    private val mutableCountries = MutableLiveData<ViewState<List<Country>>>()
    val countries = mutableCountries.asLiveData()

    class Factory(
        private val repository: ContentRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WorldPlayablesByCountryViewModel(repository) as T
        }
    }

    init {
        loadCountries()
    }

    fun loadCountries() = viewModelScope.launch(Dispatchers.IO) {
        mutableCountries.postValue(ViewState.LoadingState)
        runCatching {
            val countries = repository.worldCountries().map { it.toCountry() }
            // The post is skipped once viewModelScope is cancelled, as when the view model is
            // cleared, so no result is published after that.
            if (isActive) {
                mutableCountries.postValue(ViewState.Success(countries))
            }
        }.onFailure {
            if (isActive) {
                mutableCountries.postValue(ViewState.ErrorState(it))
            }
        }
    }
}
