package com.garlano.ituner.media.service2.session.mapping

/**
 * Display-only subset of a playable: no seek flag, duration or session metadata.
 */
data class MediaServiceDisplayPlayable(
    // Technical id
    val mediaId: MediaId,
    // Displayed title
    val title: String,
    // Displayed subtitle
    val subtitle: String,
    // Displayed artwork for player
    val artworkUrl: String
)
