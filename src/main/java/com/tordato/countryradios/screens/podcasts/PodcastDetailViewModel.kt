/*
 * Fetches extended info for a podcast id on the IO dispatcher and publishes it through
 * extendedInfo.
 */
package com.tordato.countryradios.screens.podcasts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.application.AppState
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.mytuner.dataprovider.api.APIResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PodcastDetailViewModel : ViewModel() {
    private val mutableExtendedInfo = MutableLiveData<APIResponse.APIExtendedInfo>()
    val extendedInfo: LiveData<APIResponse.APIExtendedInfo> =
        mutableExtendedInfo.asLiveData()

    /**
     * The result is assigned after withContext returns, back on the main dispatcher of
     * viewModelScope, so value can be set directly. The returned Job lets the caller cancel or
     * await the fetch.
     */
    fun loadExtendedInfo(id: Long): Job = viewModelScope.launch {
        mutableExtendedInfo.value = withContext(Dispatchers.IO) {
            PodcastRepository.getExtendedInfo(
                id,
                AppState.appCodename
            )
        }
    }
}
