/*
 * Loads the user's topic preferences once on an IO thread and publishes them as a success or
 * failure request, then writes each changed key back. Every key change is recorded in a set of
 * pending changes, merged into the last loaded preferences and sent to the repository. All
 * subscriptions share one disposable bag that is cleared with the ViewModel.
 */
package com.tordato.countryradios.screens.home.norvinia.topics

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.norvinia.library.models.Key
import com.norvinia.library.models.Preference
import com.norvinia.library.models.UserPreferences
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.concurrent.Callable

class NorviniaTopicsViewModel : ViewModel() {
    private val repository = MyApplication.getInstance().norviniaRepository
    private val compositeDisposable = CompositeDisposable()

    private data class PendingChange(val preference: Preference, val key: Key)

    // pending changes in the UI
    private val pendingChanges = mutableSetOf<PendingChange>()

    /**
     * Snapshot from the initial load, which stays null until that load succeeds, and saves are
     * skipped while it is null.
     */
    private var latestValue: UserPreferences? = null

    private val mutableUserPreferences = MutableLiveData<AppAsyncRequest<UserPreferences>>()
    val userPreferences: LiveData<AppAsyncRequest<UserPreferences>> = mutableUserPreferences.asLiveData()

    init {
        compositeDisposable += Single.defer { repository.getTopics() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { mutableUserPreferences.value = AppAsyncRequest.Failed(it) },
                        onSuccess = {
                            latestValue = it
                            mutableUserPreferences.value = AppAsyncRequest.Success(it)
                        }
                )
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }

    fun preferenceKeyChanged(preference: Preference, key: Key) {
        // Keeps one pending change per key id, so changing key x twice leaves only the latest
        // entry.
        pendingChanges.removeAll { it.key.key == key.key }
        pendingChanges.add(PendingChange(preference, key))

        saveChanges()
    }

    fun saveChanges() {
        val userData = latestValue ?: return
        // Refers to the same mutable set, not a copy, and the callable reads it when subscribed on
        // the IO thread.
        val pendingChanges = pendingChanges

        compositeDisposable += Completable
                .defer(SaveChangesCallable(pendingChanges, userData, this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = SaveChangesErrorHandler,
                        onComplete = { }
                )
    }

    private class SaveChangesCallable(private val pendingChanges: Set<PendingChange>,
                                      private val userData: UserPreferences,
                                      private val model: NorviniaTopicsViewModel) : Callable<Completable> {
        override fun call(): Completable {
            // Groups changes by preference, then in each preference swaps every current key for
            // the pending key with the same id, and pending keys absent from the preference are
            // not added. For example, keys a, b, c with pending b' give a, b', c.
            val updated = pendingChanges
                    .groupBy { it.preference }
                    .map { preference ->
                        val pendingKeys = preference.value.map { it.key }
                        val currentKeys = preference.key.keys
                        preference.key.updateKeys(currentKeys
                                .map { key -> pendingKeys.firstOrNull { it.key == key.key } ?: key })
                    }
            // Swaps in updated preferences by name and keeps the others as loaded.
            val current = userData.preferences.map { preference ->
                updated.firstOrNull { it.name == preference.name } ?: preference
            }

            val newPreferences = userData.updatePreference(current)
            // Only completion matters here, so the saved result is discarded and errors go to the
            // logging handler.
            return model.repository.setTopics(newPreferences).ignoreElement()
        }
    }

    /**
     * Logs save failures only and leaves the UI state unchanged.
     */
    private object SaveChangesErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            Timber.e(error, "Error while setting topics")
        }
    }

}
