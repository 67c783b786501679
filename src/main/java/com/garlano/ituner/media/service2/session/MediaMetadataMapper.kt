package com.garlano.ituner.media.service2.session

import android.support.v4.media.MediaMetadataCompat
import com.garlano.ituner.media.service2.session.mapping.MediaId

/**
 * Reads the session metadata the screens highlight their now-playing row by: the media id that
 * the service puts under METADATA_KEY_MEDIA_ID (see MediaMetadataUtils.toMetadata).
 */
object MediaMetadataMapper {

    /** Null when there is no metadata or its id is not a known media id. */
    fun toMediaId(metadata: MediaMetadataCompat?): MediaId? =
        MediaId.parse(metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
}
