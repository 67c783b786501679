/*
 * Loads the home tabs for the current country and publishes loading, content or error states
 * through LiveData. A first load starts in init without the cache, and loadTabs can be called
 * again later. Each run first sets the loading state. It then reads a top-stations type from
 * Firebase Remote Config, fetches tabs from the repository on the IO dispatcher and may filter
 * them. Finally it posts content on the main thread, or an error state if any step throws. The
 * Factory passes its three arguments unchanged to the constructor.
 */
package com.tordato.countryradios.screens.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.garlano.android.lifecycle.asLiveData
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.tordato.countryradios.base.viewmodel.ViewState
import com.tordato.countryradios.remoteconfig.RemoteConfigManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class HomeViewModel(
    private val filterOutTabs: Boolean,
    private val tabsRepository: HomeTabsRepository,
    private val remoteConfig: RemoteConfigManager
) : ViewModel() {

    /**
     * This must be declared before init, because viewModelScope runs on
     * Dispatchers.Main.immediate, so loadTabs writes to it during construction.
     */
    private val mutableState: MutableLiveData<ViewState<GetHomeTabsResult>> = MutableLiveData()

    init {
        loadTabs(preferCache = false)
    }

    val state: LiveData<ViewState<GetHomeTabsResult>> = mutableState.asLiveData()

    /**
     * Returns the launched Job; the country code is read before the IO switch, so the result
     * reports the code in effect when the load began.
     */
    fun loadTabs(preferCache: Boolean) = viewModelScope.launch {
        mutableState.value = ViewState.LoadingState

        // Any exception from preferences, the remote config read, the repository or the filtering
        // ends up as an ErrorState instead of crashing.
        runCatching {
            val countryCode = CountryPreferences.countryCode

            val tabs = withContext(Dispatchers.IO) {
                val topStationsType = readTopStationsType()
                var tabs = tabsRepository.refreshHomeTabs(
                    topStationsType,
                    preferCache
                ).tabs

                // Recents are always hidden here; favorites only when the remote config disables them
                if (filterOutTabs) {
                    // For [FAVORITES, RECENTS, NEAR_ME] this gives [FAVORITES, NEAR_ME], and the
                    // else branch gives [NEAR_ME].
                    tabs = if (remoteConfig.isHomeTabFavoritesEnabled()) {
                        tabs.filter { it.type != "RECENTS" }
                    } else {
                        tabs.filter {
                            it.type != "FAVORITES" &&
                                    it.type != "RECENTS"
                        }
                    }
                }

                tabs
            }

            val result = GetHomeTabsResult(countryCode, tabs)
            // withContext has returned to the main dispatcher by this point, so setting value
            // directly is allowed here.
            mutableState.value = ViewState.ContentState(result)
        }.onFailure {
            mutableState.value = ViewState.ErrorState(it)
        }
    }

    /**
     * Only a value that came from the remote source is parsed; static, default or unknown sources
     * pass null to refreshHomeTabs.
     */
    private fun readTopStationsType(): HomeTabsRepository.TopStationsType? {
        val value = FirebaseRemoteConfig.getInstance().getValue("TOP_STATIONS_TYPE")

        return when (value.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> null
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> null
            // If the string is rejected, the error is logged and null is returned, so a bad remote
            // value does not fail the whole tab load.
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> runCatching {
                HomeTabsRepository.TopStationsType(value.asString())
            }.getOrElse { error ->
                Timber.e(error, "Invalid value for TOP_STATIONS_TYPE: $value")
                null
            }
            else -> null
        }
    }

    data class GetHomeTabsResult(
        val countryCode: String,
        val tabs: List<HomeTab>,
    )

    class Factory(
        private val filterFlag: Boolean,
        private val repository: HomeTabsRepository,
        private val uiRemoteConfig: RemoteConfigManager
    ) : ViewModelProvider.Factory {

        /**
         * This ignores modelClass and always builds a HomeViewModel, so the cast is only valid
         * when HomeViewModel is the class requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) =
            HomeViewModel(filterFlag, repository, uiRemoteConfig) as T
    }
}
