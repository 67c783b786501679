/*
 * Loads nearby stations and exposes progress as LocationState LiveData. loadNearby reads network
 * and GPS locations on the IO dispatcher. With neither, it posts a permission request or a
 * location failure and stops; otherwise it posts Loading, fetches stations and posts Success or
 * FailedUnknown. Repositories and the favorites use case are built lazily on first use, and
 * toggleFavorite runs independently of the loading flow.
 */
package com.tordato.countryradios.screens.home.nearme

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.AppApplication
import com.garlano.ituner.location.LocationHelper
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.CountryRadiosApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NearMeViewModel : ViewModel() {

    private val analyticsManager: AnalyticsManager by lazy {
        AppApplication.getInstance().analyticsManager
    }
    private val locationRepository: UserDataRepository by lazy {
        UserDataRepository()
    }
    private val nearbyRepository: AppContentRepository by lazy {
        AppContentRepository(
            CountryContentRepository(),
            UserContentRepository()
        )
    }
    private val userContentUseCase by lazy {
        UserContentUseCase(
            locationRepository,
            PodcastRepository,
            analyticsManager
        )
    }

    private val stateLiveData: MutableLiveData<LocationState> = MutableLiveData<LocationState>()

    init {
        // postValue hands Loading to the main thread later, so an observer attached at once may
        // briefly see no value.
        stateLiveData.postValue(LocationState.Loading)
    }

    val state: LiveData<LocationState> = stateLiveData.asLiveData()

    /**
     * Every call starts a separate coroutine; the returned Job is the only handle for cancelling
     * it.
     */
    fun loadNearby(hasPermission: Boolean): Job = viewModelScope.launch(Dispatchers.IO) {
        val networkLocation = LocationHelper.readNetworkLocation()
        val gpsLocation = LocationHelper.readGpsLocation()
        // Without any location: ask for permission if it was never granted, else report the failure
        if (networkLocation == null && gpsLocation == null) {
            if (!hasPermission) {
                stateLiveData.postValue(LocationState.RequestPermissionFirstTime)
            } else {
                stateLiveData.postValue(LocationState.FailedLocation)
            }
            return@launch
        }

        try {
            // Reset to Loading because an earlier call may have left Success or a failure showing.
            stateLiveData.postValue(LocationState.Loading)
            val data = withContext(Dispatchers.IO) {
                nearbyRepository.getNearMeStations()
            }
            stateLiveData.postValue(LocationState.Success(hasPermission, data))
        } catch (error: Throwable) {
            stateLiveData.postValue(LocationState.FailedUnknown(hasPermission, error))
        }
    }

    fun toggleFavorite(item: Radio): Job = viewModelScope.launch {
        // The Facebook analytics report is sent only when toggle returns true; otherwise nothing
        // else happens.
        if (userContentUseCase.toggle(item)) {
            CountryRadiosApplication.getInstance().facebookAnalytics.reportAddedToFavorites()
        }
    }

    class Factory : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored, so this factory must only be asked for NearMeViewModel; any
            // other type fails the unchecked cast at the caller.
            return NearMeViewModel() as T
        }
    }
}
