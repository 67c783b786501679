/*
 * Presents a local AudioPlayer and an optional cast player as one MediaPlayer2. Every control call
 * and query goes to currentPlayer, which playbackLocation selects. Playback starts local. A
 * main-thread coroutine watches the cast connection state: while a connection is changing it saves
 * the play state and position, and once the change settles it switches players, reloads the
 * current item, and notifies the connection listener. Both players report to one forwarder that
 * relays to the listeners. release ends the observation and frees both players.
 */
package com.garlano.ituner.media.player

import android.content.Context
import com.garlano.ituner.cast.CastPlayer
import com.garlano.ituner.media.player.cast.CastAdapter
import com.garlano.ituner.media.player.listeners.ConnectionListener
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerListener
import com.garlano.mytunercustomplayer.AudioPlayer
import com.garlano.mytunercustomplayer.equalizer.AndroidEqualizer
import com.garlano.mytunercustomplayer.exoplayer.ExoPlayerAdapter
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import timber.log.Timber

class LocalRemotePlayer(
    private val context: Context,
    private val localPlayer: AudioPlayer,
    val castPlayer: CastPlayer?
) : MediaPlayer2 {

    /**
     * init sets playbackLocation and currentPlayer before anything reads them. currentItem stays
     * unset until loadItem runs, which is why switchLocation checks isInitialized.
     */
    private lateinit var playbackLocation: PlaybackLocation
    private lateinit var currentPlayer: AudioPlayer
    private lateinit var currentItem: PlaybackItem

    private var playerListener: PlayerListener? = null
    private var metadataListener: MetadataListener? = null
    private var connectionListener: ConnectionListener? = null

    /**
     * A single instance is registered with both players. Callbacks from either player therefore
     * reach the same listener fields.
     */
    private val forwarder = PlayerEventForwarder()

    private val scope = CoroutineScope(SupervisorJob())

    /**
     * These fields hold the state captured during CONNECTING or DISCONNECTING. -1 and false mean
     * nothing was saved, and both are restored to those values after every switch.
     */
    private var resumeOnReconnect = false
    private var savedPosition = -1L

    init {
        // This must run first so currentPlayer is set before any call is forwarded to it.
        setPlaybackLocation(PlaybackLocation.LOCAL)

        localPlayer.setPlaybackCallback(forwarder)
        localPlayer.metadataCallback = forwarder

        castPlayer?.setPlaybackCallback(forwarder)
        // Only the local player delivers metadata, which matches notifyMetadata refusing to act
        // while playback is remote.
        castPlayer?.metadataCallback = null

        observeCastConnection()
    }

    override fun setPlayerListener(listener: PlayerListener?) {
        playerListener = listener
    }

    /**
     * A newly loaded item always starts playing from the default position (true, -1). Only
     * UnsupportedStreamTypeException is caught: it is recorded and reported as a LOCAL error of
     * type 777 carrying the exception's errorCode. Any other exception propagates to the caller.
     */
    override fun loadItem(itemToPlay: PlaybackItem) {
        this.currentItem = itemToPlay

        currentPlayer.reset()

        currentPlayer.setDataSource(
            currentItem.title(),
            currentItem.subtitle(),
            currentItem.imageUrl(),
            currentItem.streamUrl()
        )

        try {
            currentPlayer.startPlayback(true, -1L)
        } catch (exception: UnsupportedStreamTypeException) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            playerListener?.onError(
                "LOCAL",
                777,
                exception.errorCode
            )
        }
    }

    fun observeCastConnection() {
        // With no cast player nothing is observed, so the location stays LOCAL for the whole
        // lifetime.
        if (castPlayer == null) return

        scope.launch(Dispatchers.Main) {
            castPlayer.connectionState
                .catch {
                    Timber.e("Error reading the cast connection state.")

                    switchLocation(PlaybackLocation.LOCAL)
                    connectionListener?.onConnectionChanged(false, resumeOnReconnect)

                    resumeOnReconnect = false
                    savedPosition = -1
                }
                .collect {
                    when (it) {
                        CastPlayer.CastState.CONNECTING, CastPlayer.CastState.DISCONNECTING -> {
                            // For example, if playback is at 42000 ms when CONNECTING arrives, the
                            // switch on CONNECTED calls startPlayback(true, 42000) on the cast
                            // player.
                            resumeOnReconnect = isPlaying
                            savedPosition = currentPosition
                        }
                        CastPlayer.CastState.CONNECTED -> {
                            switchLocation(PlaybackLocation.REMOTE)
                            connectionListener?.onConnectionChanged(true, resumeOnReconnect)

                            // These are cleared only after switchLocation and the listener have
                            // used them.
                            resumeOnReconnect = false
                            savedPosition = -1
                        }
                        CastPlayer.CastState.NOT_CONNECTED -> {
                            switchLocation(PlaybackLocation.LOCAL)
                            connectionListener?.onConnectionChanged(false, resumeOnReconnect)

                            resumeOnReconnect = false
                            savedPosition = -1
                        }
                    }
                }
        }
    }

    fun notifyMetadata() {
        // Metadata comes only from localPlayer, so nothing is sent while the remote player is
        // active.
        if (!isPlayingLocally) {
            Timber.w("Cannot notify metadata when fetching them remotely")
            return
        }

        metadataListener?.onMetadata(localPlayer.currentTitle)
    }

    override fun setMetadataListener(listener: MetadataListener?) {
        metadataListener = listener
        // A newly set listener immediately receives the current local title.
        notifyMetadata()
    }

    override fun setConnectionListener(listener: ConnectionListener?) {
        connectionListener = listener
    }

    override fun setLocalVolume(value: Short) {
        localPlayer.setEqualizerBandLevel(value)
    }

    override fun play() {
        currentPlayer.play()
    }

    override fun pause() {
        currentPlayer.pause()
    }

    override fun stop() {
        // Stopping is implemented as a reset of the active player.
        currentPlayer.reset()
    }

    override fun seekTo(millis: Long) {
        currentPlayer.seekTo(millis)
    }

    override fun seekToDefaultPosition() {
        currentPlayer.seekToDefaultPosition()
    }

    override fun setVolume(volume: Float) {
        currentPlayer.setVolume(volume)
    }

    override val currentPosition: Long
        get() = currentPlayer.currentPosition

    override val duration: Long
        get() = currentPlayer.duration

    override val isPlaying: Boolean
        get() = currentPlayer.isPlaying

    override val isReady: Boolean
        get() = currentPlayer.isBuffering

    override val isPlayingLocally: Boolean
        get() = (playbackLocation == PlaybackLocation.LOCAL)


    fun switchLocation(newLocation: PlaybackLocation) {
        FirebaseCrashlytics.getInstance()
            .log("Changing LocalRemotePlayer  from=$playbackLocation  to=$newLocation")

        // The outgoing player is reset before the swap, so it does not keep playing alongside the
        // new one.
        currentPlayer.reset()
        setPlaybackLocation(newLocation)
        if (::currentItem.isInitialized) {
            currentPlayer.setDataSource(
                currentItem.title(),
                currentItem.subtitle(),
                currentItem.imageUrl(),
                currentItem.streamUrl()
            )
            currentPlayer.startPlayback(resumeOnReconnect, savedPosition)
        }
    }

    fun setPlaybackLocation(location: PlaybackLocation) {
        playbackLocation = location

        currentPlayer = when (location) {
            PlaybackLocation.LOCAL -> localPlayer
            // The non-null assertion throws if castPlayer is null. The only REMOTE request comes
            // from the cast observer, which runs only when castPlayer is non-null.
            PlaybackLocation.REMOTE -> castPlayer!!
        }
    }

    override fun release() {
        localPlayer.release()
        castPlayer?.release()
        // Cancelling the scope stops the connection observer.
        scope.cancel()
    }

    override fun reset() {
        currentPlayer.reset()
    }

    /**
     * As an inner class, it reads the listener fields at callback time, so listeners set later
     * still receive events. onPlaybackStateChanged reports currentPlayer's isPlaying, not the
     * state of whichever player fired the callback.
     */
    private inner class PlayerEventForwarder : AudioPlayer.PlaybackCallback,
        AudioPlayer.MetadataCallback {

        override fun onBuffering() {
            playerListener?.onBuffering()
        }

        override fun onError(playerTag: String, type: Int, what: Int) {
            playerListener?.onError(playerTag, type, what)
        }

        override fun onStateChanged(ready: Boolean) {
            playerListener?.onStateChanged(ready)
        }

        override fun onMetadata(metadata: String) {
            metadataListener?.onMetadata(metadata)
        }

        override fun onPlaybackStateChanged() {
            playerListener?.onPlaybackStateChanged(isPlaying)
        }

        override fun onCompletion() {
            playerListener?.onCompletion()
        }

        override fun onPrepared() {
            playerListener?.onPrepared()
        }

    }

    companion object {

        /**
         * The cast adapter is always created here, so instances built this way always have a cast
         * player.
         */
        fun create2(context: Context): MediaPlayer2 {
            val equalizer = AndroidEqualizer()
            val localPlayer = ExoPlayerAdapter(context, equalizer, true)

            val castPlayer = CastAdapter(context)

            return LocalRemotePlayer(context, localPlayer, castPlayer)
        }
    }

}
