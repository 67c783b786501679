/*
 * Starts playback of a random related radio, leaving out unavailable ones.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.mytuner.dataprovider.db.objects.Radio

internal fun PlaybackPresenter.playFirstUnplayed(radio: Radio) {
    // Related radios are looked up in the app database from the radio's id4 and country id.
    val collection = Radio.getRelatedRadios(
        AppApplication.getInstance().database, radio.id4, radio.countryId, 5
    ).filter { !it.isUnavailable }
    val mediaId = collection.randomOrNull()?.let { MediaId.RadioId(it.objectId) }
    // When the filtered list is empty, randomOrNull gives null and nothing plays.
    if (mediaId != null) {
        playWithDefaultVolume(mediaId, null, null)
    }
}
