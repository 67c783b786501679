/*
 * Fetches the world genres from the content repository on the IO dispatcher, maps each one to a
 * Genre and publishes loading, then success or error, through genres. The load begins in init, and
 * the nested Factory is needed because the constructor takes the repository.
 */
package com.tordato.countryradios.screens.world.bygenre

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

class WorldPlayablesByGenreViewModel(
    private val repository: ContentRepository
) : ViewModel() {

    private val mutableGenres = MutableLiveData<ViewState<List<Genre>>>()
    val genres = mutableGenres.asLiveData()

    class Factory(
        private val repository: ContentRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return WorldPlayablesByGenreViewModel(repository) as T
        }
    }

    init {
        loadGenres()
    }

    fun loadGenres() = viewModelScope.launch(Dispatchers.IO) {
        mutableGenres.postValue(ViewState.LoadingState)
        runCatching {
            val genres = repository.worldGenres().map { it.toGenre() }
            if (isActive) {
                mutableGenres.postValue(ViewState.Success(genres))
            }
        }.onFailure {
            // An exception thrown by worldGenres or by the mapping lands here, and like the
            // success path it is posted only while the scope is active.
            if (isActive) {
                mutableGenres.postValue(ViewState.ErrorState(it))
            }
        }
    }
}
