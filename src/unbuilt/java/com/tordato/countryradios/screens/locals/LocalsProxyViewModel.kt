/*
 * Exposes, as Boolean LiveData for the locals screen, whether the content repository has regions.
 * The init block starts the first lookup as soon as the factory builds the view model, and a
 * background coroutine posts each result.
 */
package com.tordato.countryradios.screens.locals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.toLiveData
import com.garlano.ituner.repositories.ContentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocalsProxyViewModel(val repository: ContentRepository) : ViewModel() {

    class ViewModelFactory(private val repository: ContentRepository) : ViewModelProvider.Factory {

        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST") return LocalsProxyViewModel(repository) as T
        }
    }

    private val hasRegionsData = MutableLiveData<Boolean>()
    val hasRegions: LiveData<Boolean> = hasRegionsData.toLiveData()

    init {
        loadCountRegions()
    }

    fun loadCountRegions() {
        // This runs on Dispatchers.Default, so the result must go through postValue rather than a
        // main-thread-only setValue. Calling it again re-queries the repository and posts a fresh
        // answer.
        viewModelScope.launch(Dispatchers.Default) {
            hasRegionsData.postValue(repository.hasRegions())
        }
    }

}
