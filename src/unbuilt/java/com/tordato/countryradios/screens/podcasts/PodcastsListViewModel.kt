/*
 * Loads the podcast list for one country and exposes its progress as observable state for a
 * screen. Building the view model starts a load. loadData posts Loading, then awaits getPodcasts,
 * which runs on the IO dispatcher, looks up the country in the database and asks the repository
 * for its shows. Each outcome becomes Success or one of three Error kinds. Factory supplies the
 * constructor arguments.
 */
package com.tordato.countryradios.screens.podcasts

import android.database.sqlite.SQLiteException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.getReadOnly
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PodcastsListViewModel(
    private val countryCode: String,
    private val repository: PodcastsRepository
) : ViewModel() {
    /**
     * Written only from loadData's coroutine; observers read it through podcasts.
     */
    private val mutablePodcasts = MutableLiveData<GetPodcastsState>()

    init {
        // Starts the first load during construction, so observers get Loading without calling
        // anything.
        loadData()
    }

    val podcasts: LiveData<GetPodcastsState> = mutablePodcasts.getReadOnly()

    /**
     * A null from the repository becomes REQUEST_FAILED and a SQLiteException becomes
     * DATABASE_CRASH. Any other exception propagates to the caller.
     */
    suspend fun getPodcasts(): GetPodcastsState = withContext(Dispatchers.IO) {
        try {
            // The code of the country row found in the database is passed on, not countryCode
            // itself.
            val code = Country.getByCountryCode(MyApplication.instance.daoSession, countryCode).code
            val shows = repository.getPodcasts(code)

            if (shows == null) {
                GetPodcastsState.Error(GetPodcastsState.ErrorType.REQUEST_FAILED)
            } else {
                GetPodcastsState.Success(shows)
            }
        } catch (e: SQLiteException) {
            GetPodcastsState.Error(GetPodcastsState.ErrorType.DATABASE_CRASH)
        }
    }

    fun loadData(): Job = viewModelScope.launch {
        // Set before the fetch, so calling loadData again shows Loading again.
        mutablePodcasts.value = GetPodcastsState.Loading
        // Whatever getPodcasts lets escape is recorded with Crashlytics and reported as UNKNOWN.
        runCatching {
            mutablePodcasts.value = getPodcasts()
        }.onFailure {
            FirebaseCrashlytics.getInstance().recordException(it)
            mutablePodcasts.value = GetPodcastsState.Error(GetPodcastsState.ErrorType.UNKNOWN)
        }
    }

    sealed interface GetPodcastsState {
        object Loading : GetPodcastsState
        data class Success(val data: List<Podcast>) : GetPodcastsState
        data class Error(val type: ErrorType) : GetPodcastsState

        enum class ErrorType {
            DATABASE_CRASH,
            REQUEST_FAILED,
            UNKNOWN
        }
    }

    class Factory(
        private val countryCode: String,
        private val repository: PodcastsRepository
    ) : ViewModelProvider.Factory {
        /**
         * Returns a PodcastsListViewModel built from the stored arguments, whatever modelClass is
         * passed.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) = PodcastsListViewModel(countryCode, repository) as T
    }
}
