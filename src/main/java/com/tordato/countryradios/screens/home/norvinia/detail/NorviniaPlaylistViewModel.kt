/*
 * Backs the playlist detail screen. It loads the playlist's bursts and the topics of the playing
 * burst through the repository with RxJava, and toggles the playlist favourite in a coroutine.
 * Results reach the UI through LiveData: the handler classes write the mutable copies, and
 * read-only views are exposed. Every Rx subscription goes into one CompositeDisposable that
 * onCleared disposes.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.norvinia.NorviniaPlayable
import com.garlano.ituner.norvinia.NorviniaRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.norvinia.library.models.Key

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NorviniaPlaylistViewModel(
        val playlistInfo: NorviniaPlaylistInfo,
        val repository: NorviniaRepository,
        val favoritesUseCase: RecentFavoritesUseCase
) : ViewModel() {
    /**
     * Collects every subscription so onCleared can cancel them together.
     */
    val compositeDisposable = CompositeDisposable()
    /**
     * Public so the handler classes can write results; observers get the read-only views below.
     */
    val mutableDetailRequest = MutableLiveData<AppAsyncRequest<NorviniaPlaylistStateUI>>()
    val mutableUserTopicsRequest = MutableLiveData<List<Key>>()
    val detailRequest: LiveData<AppAsyncRequest<NorviniaPlaylistStateUI>> = mutableDetailRequest.asLiveData()
    val userTopicsRequest: LiveData<List<Key>> = mutableUserTopicsRequest.asLiveData()

    /**
     * The bursts last shown.
     */
    var playlistBursts: List<NorviniaPlayable> = emptyList()
        private set

    /**
     * Loads this playlist's bursts; the personalized playlist is made anew unless what plays now comes from it.
     */
    fun loadBursts(selectedPlaylistId: Int?) {
        // objectId is turned into an Int to compare with selectedPlaylistId, e.g. viewing 12 while
        // 12 plays passes false, while null or 7 passes true.
        val playlistId = playlistInfo.objectId.toInt()
        // Set synchronously, so it must run on the main thread, and the UI shows loading before
        // the IO work starts.
        mutableDetailRequest.value = AppAsyncRequest.Loading
        // Maps with autoplay off; with no observeOn the handlers run on the IO thread.
        compositeDisposable += repository.getPlaylistDetail(playlistId, selectedPlaylistId != playlistId)
            .map(PlaylistDetailMapper(this, false))
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = BurstsLoadErrorHandler(this), onSuccess = BurstsLoadSuccessHandler(this))
    }

    /**
     * Only records the list; nothing here derives it from detailRequest, so the caller passes the
     * state it shows.
     */
    fun updatePlaylistBursts(state: NorviniaPlaylistStateUI) {
        playlistBursts = state.bursts
    }

    /**
     * The topics of the burst that plays, each marked as the user chose it or not; none when no burst plays.
     */
    fun loadKeywordsForBurst(id: MediaServiceMediaId.NorviniaId?) {
        // With no id, topics clear at once and no work starts.
        if (id == null) {
            mutableUserTopicsRequest.value = emptyList()
            return
        }
        // The burst is fetched on the IO thread, its keywords are checked against the user's
        // choices, and the result returns on the main thread for the setValue handlers.
        compositeDisposable += Single.fromCallable(BurstLoader(this, id))
            .flatMap { burst -> repository.areKeywordsSelected((burst as NorviniaPlayable).keywords) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = KeywordsLoadErrorHandler(this), onSuccess = KeywordsLoadSuccessHandler(this))
    }

    /**
     * Success is ignored and failure only logged; the topics shown are not reloaded here.
     */
    fun keywordClicked(key: Key) {
        compositeDisposable += repository.setKeywordTopic(key)
            .subscribeOn(Schedulers.io())
            .subscribeBy(onError = KeywordErrorLogger, onSuccess = { })
    }

    /**
     * The blocking toggle runs on Dispatchers.IO inside viewModelScope, so clearing the ViewModel
     * cancels it; toggleFavorite switches the callback to Main.
     */
    fun toggleFavorite(playlist: NorviniaPlaylistInfo, onSuccess: ((Boolean) -> Unit)?) {
        viewModelScope.launch(Dispatchers.IO) {
            toggleFavorite(this@NorviniaPlaylistViewModel, playlist, onSuccess)
        }
    }

    /**
     * After dispose, in-flight loads stop and any later subscription added to it is disposed at
     * once.
     */
    public override fun onCleared() {
        compositeDisposable.dispose()
    }

    class Factory(
            val playlistInfo: NorviniaPlaylistInfo,
            val repository: NorviniaRepository,
            val favoritesUseCase: RecentFavoritesUseCase
    ) :
            ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds this ViewModel, so the cast holds only when this
         * class is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NorviniaPlaylistViewModel(
                        playlistInfo = playlistInfo,
                        repository = repository,
                        favoritesUseCase = favoritesUseCase
                ) as T
    }
}
