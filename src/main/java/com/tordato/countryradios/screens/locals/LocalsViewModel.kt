/*
 * Checks once, in the background, whether the repository has stations by regions and publishes the
 * answer as read-only LiveData.
 */
package com.tordato.countryradios.screens.locals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.CountryContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalsViewModel(
    private val repository: CountryContentRepository
) : ViewModel() {

    class LocalsViewModelFactory(private val repository: CountryContentRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LocalsViewModel(repository) as T
        }
    }

    private val _result = MutableLiveData<Boolean>()
    val result: LiveData<Boolean> = _result.asLiveData()

    /**
     * Loading starts at construction, so the check runs once per view model instance rather than
     * once per observer.
     */
    init {
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            val hasLocals = repository.hasStationsByRegions()
            // postValue is needed because this runs on Dispatchers.IO; setValue may only be called
            // on the main thread.
            _result.postValue(hasLocals)
        }
    }
}
