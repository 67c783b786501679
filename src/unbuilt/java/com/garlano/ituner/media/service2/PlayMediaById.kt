/*
 * Resolves a radio from a media id, or picks a random one from getRadios(100) when the id is
 * blank, and plays it; no radio means no action.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.mapping.MediaId

internal fun PlaybackPresenter.playMediaById(mediaId: String) {
    val radio = if (mediaId.isBlank()) {
        appContentRepository.getRadios(100).randomOrNull()
    } else {
        appContentRepository.getRadioByMediaId(mediaId)
    }
    if (radio == null) return
    playWithDefaultVolume(MediaId.parse(radio.mediaID)!!, null, null)
}
