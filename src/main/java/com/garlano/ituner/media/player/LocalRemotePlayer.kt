package com.garlano.ituner.media.player

import com.garlano.ituner.media.player.listeners.ConnectionListener
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerEventListener

/**
 * The player MediaService2's presenter drives: the local player, or the remote one while a remote
 * device is connected.
 */
interface LocalRemotePlayer {

    fun initEqualizer()

    fun disableEqualizer()

    fun setEqualizerPreset(preset: Short)

    fun isSeekable(): Boolean

    fun isLocalPlayback(): Boolean

    fun setMetadataListener(metadataListener: MetadataListener?)

    fun setEventListener(eventListener: PlayerEventListener?)

    fun setConnectionListener(connectionListener: ConnectionListener?)

    fun playItem(item: PlaybackItem)

    fun getCurrentPosition(): Long

    fun getDuration(): Long

    fun isPlaying(): Boolean

    fun pause()

    fun play()

    fun release()

    fun reset()

    fun seekTo(position: Long)

    fun seekToDefaultPosition()

    fun setVolume(percentageVolume: Float)

    fun stop()

    /**
     * httpStreamUri is what the local player opens; streamUri is the stream as selected.
     */
    data class PlaybackItem(
        val httpStreamUri: String,
        val streamUri: String,
        val title: String?,
        val cover: String?
    )

    enum class PlaybackLocation {
        LOCAL,
        REMOTE
    }
}
