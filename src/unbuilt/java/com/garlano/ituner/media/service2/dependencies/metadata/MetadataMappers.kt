package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.service2.session.SessionInfo

/**
 * Only the four display fields carry over; duration, preview stream and debug fields are dropped.
 */
fun MetadataInfo.toSessionInfo(): SessionInfo = SessionInfo(
    artist = artist,
    song = song,
    albumCoverUrl = albumCoverUrl,
    rawMetadata   = rawMetadata,
)
