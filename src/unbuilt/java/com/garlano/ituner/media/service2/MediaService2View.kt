package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.MusicMetadata
import com.garlano.ituner.media.service2.state.ErrorState
import com.garlano.ituner.media.service2.state.PlayerState
import com.garlano.mytuner.dataprovider.db.objects.Playable

interface MediaService2View {

    fun updateView(playerState: PlayerState,
                   currentPosition: Long,
                   isUsingLocalPlayer: Boolean,
                   isPlaying: Boolean,
                   playable: Playable?,
                   canSkipNext: Boolean,
                   duration: Long,
                   musicMetadata: MusicMetadata?,
                   errorState: ErrorState?)

    fun showAppRater()

}
