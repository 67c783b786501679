/*
 * Holds extended info items for one id, fetched from PodcastRepository on the IO dispatcher and
 * published through a read-only LiveData; loadStations records the id and starts the fetch, while
 * reset clears both.
 */
package com.tordato.countryradios.screens.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.application.AppState
import com.garlano.ituner.repositories.PodcastRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StationInfoViewModel : ViewModel() {

    private val stations = MutableLiveData<List<Any?>?>()
    val readOnlyStations: LiveData<List<Any?>?> = stations.asLiveData()

    /**
     * -1 means no id is loaded; only loadStations and reset change it.
     */
    var currentStationId: Long = -1
        private set

    fun reset() {
        currentStationId = -1
        stations.value = null
    }

    fun loadStations(id: Long) {
        currentStationId = id
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                PodcastRepository.getExtendedInfo(id, AppState.getAppCodename())
            }
            // A null response and an empty item list both publish null, so observers see a single
            // "nothing to show" state.
            stations.value = response?.items?.takeIf { it.isNotEmpty() }
        }
    }
}
