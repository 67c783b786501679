package com.tordato.countryradios.screens.common

/**
 * What the favourites and recents lists are told to do: Refresh redraws them (the listing type
 * changed), OpenFavoritesEvent reloads them (the user's selection changed).
 */
sealed interface FavoritesEvent {
    object Refresh : FavoritesEvent
    object OpenFavoritesEvent : FavoritesEvent
}
