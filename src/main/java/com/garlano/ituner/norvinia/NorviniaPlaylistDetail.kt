package com.garlano.ituner.norvinia

/**
 * Domain model
 */
data class NorviniaPlaylistDetail(
    val id: Int,
    val name: String,
    val bursts: List<NorviniaPlayable>
)
