/*
 * Loads recently played items when created and exposes the result as LiveData that moves from
 * loading to content or error. Removing an item toggles it through the user content use case, and
 * analytics are refreshed only when that toggle returns true. The repositories are created lazily
 * and share one UserDataRepository.
 */
package com.tordato.countryradios.screens.home.recents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RecentsViewModel : ViewModel() {

    private val analyticsManager by lazy { AppApplication.getInstance().analyticsManager }
    private val userDataRepository by lazy { UserDataRepository() }
    /**
     * Shares the same userDataRepository instance with userContentUseCase.
     */
    private val contentRepository by lazy {
        ContentRepository(
            catalogRepository = CatalogRepository(location = GetLocationUseCase),
            userDataRepository = userDataRepository
        )
    }
    private val userContentUseCase by lazy {
        UserContentUseCase(
            userDataRepository = userDataRepository,
            podcastRepository = PodcastRepository,
            analyticsManager = analyticsManager
        )
    }
    private val mutableState = MutableLiveData<ViewState>()

    /**
     * mutableState must stay declared above this block, since initializers run in text order and
     * loadRecents writes to it.
     */
    init {
        loadRecents()
    }

    val state: LiveData<ViewState> = mutableState.asLiveData()

    /**
     * Loading is posted first, and any Throwable from the repository turns into ErrorState.
     */
    fun loadRecents(): Job = viewModelScope.launch {
        mutableState.value = ViewState.LoadingState
        try {
            // Entries without a playable are dropped: recents holding playable X and a null give
            // [X].
            val recents = contentRepository.getRecentItems().map { it.playable }.filterNotNull()
            mutableState.value = ViewState.ContentState(recents)
        } catch (exception: Throwable) {
            mutableState.value = ViewState.ErrorState(exception)
        }
    }

    /**
     * The shown state is not reloaded here, so the list keeps the item until loadRecents runs
     * again.
     */
    fun removeRecent(item: Playable2): Job = viewModelScope.launch {
        if (userContentUseCase.toggle(item)) {
            CountryRadiosApplication.getInstance().facebookAnalytics.refresh()
        }
    }
}
