package com.tordato.countryradios.screens.home.norvinia.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.garlano.android.lifecycle.getReadOnly
import com.garlano.ituner.norvinia.NorviniaRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.norvinia.library.models.Key

import io.reactivex.disposables.CompositeDisposable

/**
 * Holds the playlist detail and user-topic state; the handler classes in this package write the
 * mutable LiveData fields.
 */
class NorviniaPlaylistViewModel(
        val playlistInfo: NorviniaPlaylistInfo,
        val repository: NorviniaRepository,
        val favoritesUseCase: RecentFavoritesUseCase
) : ViewModel() {
    val compositeDisposable = CompositeDisposable()
    val mutableDetailRequest = MutableLiveData<AppAsyncRequest<NorviniaPlaylistStateUI>>()
    val mutableUserTopicsRequest = MutableLiveData<List<Key>>()
    /**
     * Observers get read-only views, so only the mutable fields above accept writes.
     */
    val detailRequest: LiveData<AppAsyncRequest<NorviniaPlaylistStateUI>> = mutableDetailRequest.getReadOnly()
    val userTopicsRequest: LiveData<List<Key>> = mutableUserTopicsRequest.getReadOnly()

    public override fun onCleared() {
        // Disposes everything added to compositeDisposable, so that work stops once the model is
        // cleared.
        compositeDisposable.dispose()
    }

    class Factory(
            val playlistInfo: NorviniaPlaylistInfo,
            val repository: NorviniaRepository,
            val favoritesUseCase: RecentFavoritesUseCase
    ) :
            ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds this model; the unchecked cast fails at the caller
         * if another class was requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NorviniaPlaylistViewModel(
                        playlistInfo = playlistInfo,
                        repository = repository,
                        favoritesUseCase = favoritesUseCase
                ) as T
    }
}
