/*
 * Loads the region list for one region id when the model is built, then loads that region's
 * stations. Each result reaches the UI as a read-only LiveData of Loading, Success or Failed. Work
 * runs on the io scheduler and is delivered on the main thread, and the stations load starts only
 * after the regions load succeeds.
 */
package com.tordato.countryradios.screens.stations

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.garlano.android.lifecycle.readOnly
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class StationsViewModel(
    private var regionId: Long,
    private val repository: CountryContentRepository,
    private val favoritesUseCase: RecentFavoritesUseCase
) : ViewModel() {

    /**
     * Writable sources behind the public read-only streams; only this class sets them.
     */
    private val mutableRegions = MutableLiveData<AppAsyncRequest<RegionsUiData>>()
    private val mutableStations = MutableLiveData<AppAsyncRequest<List<Radio>>>()

    /**
     * Held so a newer load or clearing the model can cancel a running one.
     */
    private var regionsDisposable: Disposable? = null
    private var stationsDisposable: Disposable? = null

    val regions = mutableRegions.readOnly
    val stations = mutableStations.readOnly

    init {
        regionsDisposable?.let { disposable -> disposable.dispose() }
        stationsDisposable?.let { disposable -> disposable.dispose() }

        // Emits regionId, then builds the picker data off the main thread; region id 1 counts as
        // having states without a repository call.
        regionsDisposable = Single.fromCallable {
                // This runs on the io thread, so Loading goes through postValue instead of a
                // direct set.
                mutableRegions.postValue(AppAsyncRequest.Loading)
                regionId
            }
            .map { id ->
                val hasStates = id == 1L || repository.parentRegionHasStates(id)
                val regions = repository.getRegions(regionId)
                // A missing region falls back to the first entry: for ids [5, 9, 12], regionId 9
                // gives 1, and regionId 7 gives -1, which is raised to 0.
                val selectedPosition = regions.indexOfFirst { it.id == regionId }.coerceAtLeast(0)
                return@map RegionsUiData(
                    hasStates = hasStates,
                    regions = regions,
                    selectedPosition = selectedPosition
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { mutableRegions.value = AppAsyncRequest.Failed(it) },
                onSuccess = { mutableRegions.postValue(AppAsyncRequest.Success(it)); reloadStations() }
            )
    }

    /**
     * Cancels both loads so no callback writes to LiveData after the model is gone.
     */
    override fun onCleared() {
        regionsDisposable?.let { disposable -> disposable.dispose() }
        stationsDisposable?.let { disposable -> disposable.dispose() }
    }

    fun reloadStations() {
        // Drops any earlier stations load so its late result cannot overwrite this one.
        stationsDisposable?.let { disposable -> disposable.dispose() }
        stationsDisposable =
            Single.fromCallable {
                    // Posted from the io thread; after the fetch, a successful result is held back
                    // 600 ms on the computation scheduler before it reaches the main thread.
                    mutableStations.postValue(AppAsyncRequest.Loading)
                    repository.getStationsFromRegion(regionId, -1)
                }
                .subscribeOn(Schedulers.io())
                .delay(600, TimeUnit.MILLISECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { mutableStations.value = AppAsyncRequest.Failed(it) },
                    onSuccess = { mutableStations.value = AppAsyncRequest.Success(it) }
                )
    }


    /**
     * Passes a fixed region id and dependencies into each model it creates.
     */
    class Factory(
        private val regionId: Long,
        private val repository: CountryContentRepository,
        private val favoritesUseCase: RecentFavoritesUseCase
    ) : ViewModelProvider.Factory {

        /**
         * Unchecked because a StationsViewModel is returned whatever class is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return StationsViewModel(regionId, repository, favoritesUseCase) as T
        }
    }
}
