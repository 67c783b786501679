package com.norvinia.library.models

sealed class PlaylistRequest {
    /** The user's personal playlist, built from the topics they chose. */
    data class Simple(val regenerate: Boolean) : PlaylistRequest()

    /** The playlist of one channel. */
    data class Channel(val id: Int) : PlaylistRequest()
}
