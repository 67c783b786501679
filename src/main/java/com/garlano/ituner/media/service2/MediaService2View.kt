/*
 * Declares what a view must implement to show playback: a full state refresh, media session setup
 * for an item, and an app-rating prompt.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.Playable

interface MediaService2View {

    /**
     * Receives the whole playback snapshot in one call, and currentItem and streamIcyMetadata may
     * be null.
     */
    fun updateView(currentState: PlayerState,
                   position: Long,
                   hasPrevious: Boolean,
                   hasNext: Boolean,
                   currentItem: Playable?,
                   currentIsFavorite: Boolean,
                   duration: Long,
                   streamIcyMetadata: MusicMetadata?,
                   error: ErrorState,
                   foregroundMode: Boolean)

    /**
     * Unlike updateView, this requires a non-null item.
     */
    fun initMediaSession(currentItem: Playable, currentIsFavorite: Boolean)

    fun showAppRater()

}
