package com.garlano.ituner.media.service2.session.mapping

import com.garlano.ituner.media.service2.session.MusicMetadata

/**
 * Full playable handed to the session. Metadata is null when the track has no custom info.
 */
data class MediaServicePlayable(
    // Technical Id
    val mediaId: MediaId,
    // Displayed title
    val title: String,
    // Displayed subtitle
    val subtitle: String,
    // Displayed artwork
    val artworkUrl: String,
    // Is the channel seekable in time
    val isSeekable: Boolean,
    // Duration in ms
    val durationMs: Long,
    // Track custom info
    val metadata: MusicMetadata?
)
