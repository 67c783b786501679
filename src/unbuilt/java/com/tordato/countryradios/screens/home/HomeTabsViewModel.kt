/*
 * Loads the home screen's tab list and publishes it as a ViewState. Construction starts a first
 * load without forcing a refresh. Each load posts LoadingState, then asks the repository for tabs
 * on Dispatchers.Default, passing a top-stations type read from remote config. It ends with
 * Success holding the stored country code and the tabs, or ErrorState2 holding the thrown error.
 */
package com.tordato.countryradios.screens.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.other
import com.garlano.ituner.preference.PreferenceKeys
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.base.viewmodel.ViewState
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class HomeTabsViewModel(
    private val hideUserTabs: Boolean,
    private val repository: HomeTabsRepository
) : ViewModel() {
    /**
     * Written only inside loadRemoteTabs, on viewModelScope's main dispatcher, so each assignment
     * of value happens on the main thread.
     */
    private val tabsState = MutableLiveData<ViewState>()

    init {
        loadRemoteTabs(false)
    }

    val tabsLiveData = tabsState.other()

    data class GetHomeTabsResult(val countryCode: String, val tabs: List<HomeTab>)

    /**
     * Returns a type only when the value came from the remote backend. Static or default values
     * give null, as does a remote value whose TopStationsType construction throws, which is logged
     * first. Null is passed to the repository as is.
     */
    private fun parseTopStationsType() : HomeTabsRepository.TopStationsType? {
        val configValue = FirebaseRemoteConfig.getInstance().getValue("TOP_STATIONS_TYPE")

        return when (configValue.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC, FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> null
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> {
                try {
                    HomeTabsRepository.TopStationsType(configValue.asString())
                } catch (t: Throwable) {
                    Timber.e("Failure parsing raw type => $configValue")
                    null
                }
            }
            else -> null
        }
    }

    /**
     * Each call launches its own coroutine and emits LoadingState before any result. Errors from
     * the preference read, the repository or parsing all end in ErrorState2. Only the repository
     * call and filtering run off the main thread.
     */
    fun loadRemoteTabs(forceRefresh: Boolean) = viewModelScope.launch {
        tabsState.value = ViewState.LoadingState
        try {
            val countryCode = PreferenceKeys.countryCode()
            val tabs = withContext(Dispatchers.Default) {
                val tabs = repository.getHomeTabs(parseTopStationsType(), forceRefresh).tabs
                // With hideUserTabs false, the repository's list is published unchanged.
                if (hideUserTabs) {
                    // Drop the tabs that show the user's own content
                    tabs.filter { it.id != "FAVORITES" && it.id != "RECENTS" }
                } else {
                    tabs
                }
            }

            tabsState.value = ViewState.Success(GetHomeTabsResult(countryCode, tabs))
        } catch (t: Throwable) {
            tabsState.value = ViewState.ErrorState2(t)
        }
    }

    class HomeTabsViewModelFactory(
        private val hideUserTabs: Boolean,
        private val repository: HomeTabsRepository
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a HomeTabsViewModel, so it is only valid for that
         * class.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>) : T {
            return HomeTabsViewModel(hideUserTabs, repository) as T
        }
    }
}
