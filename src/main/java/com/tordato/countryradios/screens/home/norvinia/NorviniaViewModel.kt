/*
 * Loads the playlist list and an autoplay flag for the Norvinia home screen and exposes them as
 * LiveData wrapped in AppAsyncRequest states. loadItems posts Loading, then zips the repository's
 * playlists with hasSelectedAnyTopic on the io scheduler and delivers Success or Failed on the
 * main thread. Each subscription is held in compositeDisposable, which onCleared disposes. Factory
 * builds instances around a given repository, and favorites are toggled on a background thread.
 */
package com.tordato.countryradios.screens.home.norvinia

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.MyApplication
import com.garlano.ituner.managers.analytics.AnalyticsManager
import com.garlano.ituner.norvinia.NorviniaRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class NorviniaViewModel(private val repository: NorviniaRepository) : ViewModel() {
	/**
	 * Resolved from the application instance on first access, which already happens while
	 * favoritesUseCase is built during construction.
	 */
	private val analyticsManager: AnalyticsManager by lazy { MyApplication.getInstance().analyticsManager }
	private val favoritesUseCase = RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository.getInstance(), analyticsManager)
	private val compositeDisposable = CompositeDisposable()

	/**
	 * Written with postValue from the io thread for Loading and with value on the main thread for
	 * the results, so observers see Loading first.
	 */
	val mutableItems = MutableLiveData<AppAsyncRequest<NorviniaPlaylistsStateUI>>()
	val items: LiveData<AppAsyncRequest<NorviniaPlaylistsStateUI>> = mutableItems.asLiveData()

	init {
		loadItems()
	}

	/**
	 * Also runs once from init, and can be called again to reload; each call adds one more
	 * subscription to compositeDisposable.
	 */
	fun loadItems() {
		// defer postpones the Loading post and the repository calls until subscription, so they
		// run on the io scheduler, which is why postValue is used here.
		Single.defer {
			FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: loading NORVINIA")
			mutableItems.postValue(AppAsyncRequest.Loading)

			// An error emitted by the playlist Single becomes an empty list, so a failed fetch
			// yields Success with count=0, and only a failure from hasSelectedAnyTopic reaches
			// onError.
			Single.zip(
				repository.getPlaylists().map(NorviniaPlaylistAPI::toInfo).onErrorReturnItem(listOf()),
				repository.hasSelectedAnyTopic(),
				{ playlistsAPI: List<NorviniaPlaylistInfo>, shouldAutoplay: Boolean ->
					NorviniaPlaylistsStateUI(
						shouldAutoplay,
						playlistsAPI
					)
				}
			)
		}
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(
				onError = {
					FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: NORVINIA error")
					mutableItems.value = AppAsyncRequest.Failed(it)
				},
				onSuccess = {
					FirebaseCrashlytics.getInstance().log("HomeTabItemFragment: NORVINIA count=${it.playlists.size}")
					mutableItems.value = AppAsyncRequest.Success(it)
				}
			)
			.let(compositeDisposable::add)
	}

	override fun onCleared() {
		compositeDisposable.dispose()
	}

	class Factory(private val repository: NorviniaRepository) : ViewModelProvider.Factory {
		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			return NorviniaViewModel(repository) as T
		}
	}

	fun addOrRemoveFavorite(item: NorviniaPlaylistInfo) {
		// Toggled off the main thread; the resulting state is not used here
		Schedulers.io().scheduleDirect { favoritesUseCase.toggleFavoriteSync(item) }
	}

	companion object {
		/**
		 * Created once on first access and then shared by all callers.
		 */
		val PERSONALIZED_FOR_YOU by lazy {
			NorviniaPlaylistInfo(
				0,
				"Personalized For You",
				"android.resource://com.tordato.radios.gb/2131230808"
			)
		}
	}
}
