package com.norvinia.library.models

/**
 * A channel playlist as listed, without its bursts.
 */
data class PlaylistInfo(val id: Int, val name: String, val squareImage: String)
