package com.tordato.countryradios.screens.home.norvinia.detail

import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Toggles the favourite state and reports the new state on the main thread.
internal fun CoroutineScope.toggleFavorite(
    model: NorviniaPlaylistViewModel,
    playlist: NorviniaPlaylistInfo,
    onSuccess: ((Boolean) -> Unit)?
) {
    // The toggle runs synchronously on the calling thread; only the callback goes to the main
    // dispatcher.
    val isFavoriteNow = model.favoritesUseCase.toggleFavoriteSync(playlist)
    // With a null callback nothing is launched, but the toggle has already happened.
    if (onSuccess != null) {
        launch(Dispatchers.Main) {
            onSuccess(isFavoriteNow)
        }
    }
}
