/*
 * Loads the user's selected entities into a LiveData view state and lets the screen toggle an
 * item's favorite status. Construction starts the first load, which moves through Loading to
 * either Success or Failure. The repository and the user-content use case share one lazily created
 * LocalRepository, and toggling goes through the use case.
 */
package com.tordato.countryradios.screens.home.recents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.LocalRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.location.LocationManager2
import com.garlano.ituner.usecases.usercontent.UserContentUseCase
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.launch

class HomeRecentsViewModel : ViewModel() {

    private val uiState: MutableLiveData<ViewState> = MutableLiveData()
    /**
     * Observers get a read-only view, so only this view model can post new states.
     */
    val states: LiveData<ViewState> = uiState.asLiveData()

    /**
     * Both createRepository and createUserContentUseCase read this property, so the same instance
     * is passed to each.
     */
    private val localRepository by lazy { createLocalRepository() }

    private val repository by lazy { createRepository() }
    private val userContentUseCase by lazy { createUserContentUseCase() }

    private val analyticsManager by lazy { createAnalyticsManager() }

    /**
     * Starting the load here means the first state observers see is Loading.
     */
    init {
        loadItems()
    }

    private fun createLocalRepository(): LocalRepository {
        return LocalRepository()
    }

    private fun createAnalyticsManager(): AnalyticsManager2 {
        return MyApplication.instance.analyticsManager
    }

    private fun createRepository(): AppContentRepository {
        return AppContentRepository(
            ContentRepository(LocationManager2),
            localRepository
        )
    }

    private fun createUserContentUseCase(): UserContentUseCase {
        return UserContentUseCase(localRepository, UserDataRepository, analyticsManager)
    }

    fun loadItems() = viewModelScope.launch {
        uiState.value = ViewState.Loading

        try {
            // Entities whose asUserSelectable returns null are dropped, so three entities with one
            // null mapping give a Success holding two items.
            uiState.value = ViewState.Success(repository.getSelectedEntities().map(UserSelectedEntity::asUserSelectable).filterNotNull())
        } catch (e: Throwable) {
            uiState.value = ViewState.Failure(e)
        }
    }

    /**
     * The manager is refreshed only when toggle returns true, and this screen's own list is not
     * reloaded here.
     */
    fun toggleFavorite(item: UserSelectable) = viewModelScope.launch {
        if (userContentUseCase.toggle(item))
            CountryRadiosApplication.instance.userContentManager.refresh()
    }
}
