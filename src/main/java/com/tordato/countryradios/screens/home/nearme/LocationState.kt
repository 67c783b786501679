/*
 * Sealed states posted by NearMeViewModel while it locates the user and loads nearby stations,
 * ending in success or one of three failures.
 */
package com.tordato.countryradios.screens.home.nearme

sealed interface LocationState {
    data object Loading : LocationState
    data object FailedLocation : LocationState
    data object RequestPermissionFirstTime : LocationState
    /**
     * Carries the error thrown by the station fetch, plus the permission flag.
     */
    data class FailedUnknown(
        val hasPermission: Boolean,
        val throwable: Throwable
    ) : LocationState

    data class Success(
        val hasPermission: Boolean,
        val data: List<Any>
    ) : LocationState
}
