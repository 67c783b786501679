/*
 * Loads the user's favorites for the reorder screen and saves the edited order together with the
 * items the user removed. loadFavorites publishes a ViewState of the list. saveChanges runs the
 * save on the IO dispatcher, then emits CloseScreen or SaveError on saveState, while close emits
 * CloseScreen without saving. The repository is built lazily on first use, which happens inside
 * these background jobs.
 */
package com.tordato.countryradios.screens.reorderfavorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ReorderFavoritesViewModel : ViewModel() {

    private var loadJob: Job? = null
    private var saveJob: Job? = null
    private val repository by lazy { createRepository() }

    private fun createRepository() = UserDataRepository()

    private val loadStateData = MutableLiveData<ViewState<List<UserDataItem>>>()
    private val saveStateData = MutableLiveData<ReorderFavoritesEvent>()

    val loadState: LiveData<ViewState<List<UserDataItem>>> = loadStateData.asLiveData()
    val saveState: LiveData<ReorderFavoritesEvent> = saveStateData.asLiveData()

    fun loadFavorites() {
        loadJob?.cancel()
        loadStateData.postValue(ViewState.LoadingState)

        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                // toList takes a snapshot of the favorites at load time.
                val data = repository.favoriteItems.toList()
                // Skips posting if the load was cancelled by a newer call or by onCleared.
                if (isActive) {
                    loadStateData.postValue(ViewState.ContentState(data))
                }
            } catch (e: Exception) {
                if (isActive) {
                    loadStateData.postValue(ViewState.ErrorState(e))
                }
            }
        }
    }

    fun saveChanges(deleteIds: List<UserDataItem>, favorites: List<UserDataItem>) {
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                persistOrder(deleteIds, favorites)
                if (isActive) {
                    saveStateData.postValue(ReorderFavoritesEvent.CloseScreen)
                }
            } catch (e: Exception) {
                if (isActive) {
                    saveStateData.postValue(ReorderFavoritesEvent.SaveError(e))
                }
            }
        }
    }

    // The first item gets the highest position value
    private fun persistOrder(
        deleteItems: List<UserDataItem>,
        updatedItems: List<UserDataItem>
    ) {
        // For three items A,B,C, lastIndex is 2, so A gets 2, B gets 1 and C gets 0. An empty list
        // maps to an empty list.
        val lastIndex = updatedItems.size - 1
        val newItems = updatedItems.mapIndexed { index, item ->
            item.copy(position = lastIndex - index)
        }
        // The removed items and the renumbered ones go to the repository in a single call.
        repository.deleteItems(deleteItems, newItems)
    }

    override fun onCleared() {
        super.onCleared()
        loadJob?.cancel()
        loadJob = null
        saveJob?.cancel()
        saveJob = null
    }

    /**
     * Emits CloseScreen directly, with no repository call.
     */
    fun close() {
        saveStateData.postValue(ReorderFavoritesEvent.CloseScreen)
    }

    /**
     * One-shot outcomes of the save flow, delivered through saveState.
     */
    sealed interface ReorderFavoritesEvent {

        data object CloseScreen : ReorderFavoritesEvent

        data class SaveError(val throwable: Throwable) : ReorderFavoritesEvent
    }
}
