package com.garlano.ituner.media.player.listeners

/**
 * Player events LocalRemotePlayerImpl forwards from whichever player is current.
 */
interface PlayerEventListener {
    fun onPrepared()

    fun onBufferingChanged(buffering: Boolean)

    fun onSeekCompleted()

    fun onError(source: String, what: Int, extra: Int)

    fun onPlaybackStateChanged(isPlaying: Boolean)

    fun onCompletion()
}
