/*
 * Copies a MetadataInfo's display fields into the session's MusicMetadata.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.media.service2.session.MusicMetadata

fun MetadataInfo.toSessionInfo(): MusicMetadata = MusicMetadata(
    artist,
    song,
    albumCoverUrl,
    rawMetadata,
)
