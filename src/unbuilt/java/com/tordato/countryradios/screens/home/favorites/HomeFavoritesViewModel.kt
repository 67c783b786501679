/*
 * Keeps the user's favorites as a list of selectable items in a ViewState and lets the UI toggle
 * one. Its collaborators are created lazily on first use. The repository and the user-content use
 * case share one LocalRepository instance. Loading starts at construction. A toggle that reports a
 * change triggers a sync through the application's sync manager.
 */
package com.tordato.countryradios.screens.home.favorites

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.other
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.LocalRepository
import com.garlano.ituner.usecases.location.LocationManager2
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFavoritesViewModel : ViewModel() {
    private val analyticsManager by lazy { createAnalyticsManager() }
    /**
     * A single instance, built on first access by either the repository or the use case, so both
     * read and write the same local store.
     */
    private val localStore by lazy { createLocalStore() }
    private val repository by lazy { createRepository() }
    private val userContentUseCase by lazy { createUserContentUseCase() }

    private val favoritesState = MutableLiveData<ViewState>()

    init {
        loadItems()
    }

    val favoritesLiveData = favoritesState.other()

    private fun createAnalyticsManager() = com.garlano.ituner.MyApplication.instanceHolder.get().getAnalyticsManager()
    private fun createLocalStore() = LocalRepository()
    private fun createRepository() = AppContentRepository(
        com.garlano.ituner.repositories.ContentRepository(LocationManager2),
        localStore
    )
    private fun createUserContentUseCase() = com.garlano.ituner.usecases.usercontent.UserContentUseCase(
        localStore,
        com.garlano.ituner.repositories.UserDataRepository,
        analyticsManager
    )

    /**
     * The store is read on Dispatchers.Default, while each state assignment stays on the main
     * dispatcher. Favorites whose selectable is null are dropped, so two favorites with one
     * lacking a selectable yield a one-item Success list.
     */
    fun loadItems() = viewModelScope.launch {
        favoritesState.value = ViewState.LoadingState

        try {
            val homeData = withContext(Dispatchers.Default) {
                val favorites = repository.getFavorites()

                favorites.map { favorite ->
                    favorite.selectable
                }.filterNotNull()
            }

            favoritesState.value = ViewState.Success(homeData)
        } catch (t: Throwable) {
            favoritesState.value = ViewState.ErrorState2(t)
        }
    }

    /**
     * Sync runs only when toggle returns true. This coroutine does not touch favoritesState, so
     * the published list stays unchanged until loadItems runs again.
     */
    fun toggleFavorite(item: UserSelectable) = viewModelScope.launch {
        val changed = userContentUseCase.toggle(item)
        if (changed) {
            val ctx = CountryRadiosApplication.instanceHolder.get()
            val sync = ctx.getSyncManager()
            sync.sync()
        }
    }
}
