/*
 * Asks the view to start a media session for a radio and its favorite flag.
 */
package com.garlano.ituner.media.service2

import com.garlano.mytuner.dataprovider.db.objects.Radio

internal fun MediaService2Presenter.initMediaSessionFor(playable: Radio, isFavorite: Boolean) {
    view.initMediaSession(playable, isFavorite)
}
