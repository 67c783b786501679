package com.norvinia.library.models

/**
 * A personal playlist as the service answered it, and whether it was served from the cache. The service
 * answers a personal playlist once it is built, so every answered one is ready to be played.
 */
data class PendingPlaylist(val isCached: Boolean, val playlist: Playlist) {
    val isReady: Boolean get() = true
}
