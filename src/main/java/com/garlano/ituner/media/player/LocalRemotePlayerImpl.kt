/*
 * Puts a local audio player and an optional remote player behind one LocalRemotePlayer and routes
 * every playback call to whichever one is current. init starts on LOCAL and hooks both players to
 * a single ForwardingListener, which relays their events to the caller's listeners. When a remote
 * player exists, init also follows its connection status. On CONNECTING or DISCONNECTING it saves
 * the play state and position. On CONNECTED or NOT_CONNECTED changePlaybackLocation switches
 * players and re-prepares the current item with those saved values. release frees both players and
 * cancels the coroutine scope.
 */
package com.garlano.ituner.media.player

import android.content.Context
import com.garlano.ituner.cast.RemoteMediaPlayer
import com.garlano.ituner.media.player.listeners.ConnectionListener
import com.garlano.ituner.media.player.listeners.MetadataListener
import com.garlano.ituner.media.player.listeners.PlayerEventListener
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

/**
 * Choosing REMOTE needs a non-null remotePlayer, because setPlaybackLocation dereferences it with
 * !!.
 */
internal class LocalRemotePlayerImpl(
    private val context: Context,
    private val localPlayer: AudioPlayer,
    private val remotePlayer: RemoteMediaPlayer?,
) : LocalRemotePlayer {

    companion object {
        /**
         * No remote (cast) player is served here, so this instance stays LOCAL.
         */
        fun create(context: Context): LocalRemotePlayer {
            val equalizerController = AndroidEqualizer()
            return LocalRemotePlayerImpl(context,
                ExoPlayerAdapter(context, equalizerController, true),
                null
            )
        }
    }

    /**
     * Both lateinit fields are assigned together in setPlaybackLocation, which init calls before
     * anything can read them.
     */
    private lateinit var playbackLocation: LocalRemotePlayer.PlaybackLocation
    private lateinit var currentPlayer: AudioPlayer

    /**
     * Kept so that a change of location can restart the same stream on the new player. While it is
     * null, a switch only resets the old player.
     */
    private var currentItem: LocalRemotePlayer.PlaybackItem? = null

    /**
     * One instance serves both players, so events from either player reach the same caller
     * listeners.
     */
    private val forwardingListener = ForwardingListener()
    private var eventListener: PlayerEventListener? = null
    private var metadataListener: MetadataListener? = null
    private var connectionListener: ConnectionListener? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. release cancels the
     * scope.
     */
    private var scope: CoroutineScope = CoroutineScope(SupervisorJob())

    init {
        // This must run before observeRemoteConnection, whose collector reads currentPlayer
        // through isPlaying and getCurrentPosition.
        setPlaybackLocation(LocalRemotePlayer.PlaybackLocation.LOCAL)
        localPlayer.setPlaybackCallback(forwardingListener)
        localPlayer.setMetadataCallback(forwardingListener)
        if (remotePlayer != null) {
            remotePlayer.setPlaybackCallback(forwardingListener)
            // Metadata comes only from the local player; publishMetadata refuses to run while
            // playback is remote.
            remotePlayer.setMetadataCallback(null)
        }
        observeRemoteConnection()
    }

    /**
     * The adapter attaches its equalizer to the player's audio session when a preset is applied,
     * so there is nothing to set up before.
     */
    override fun initEqualizer() {}

    // -1 disables the equalizer.
    override fun disableEqualizer() = localPlayer.setEqualizerBandLevel(-1)

    override fun setEqualizerPreset(preset: Short) = localPlayer.setEqualizerBandLevel(preset)

    override fun isSeekable(): Boolean = currentPlayer.isSeekable()

    override fun isLocalPlayback(): Boolean = playbackLocation == LocalRemotePlayer.PlaybackLocation.LOCAL

    override fun setMetadataListener(metadataListener: MetadataListener?) {
        this.metadataListener = metadataListener
        // A newly set listener gets the current local title at once instead of waiting for the
        // next change.
        this.publishMetadata()
    }

    override fun setEventListener(eventListener: PlayerEventListener?) {
        this.eventListener = eventListener
    }

    override fun playItem(item: LocalRemotePlayer.PlaybackItem) {
        val streamUriHttpAdapter = item.httpStreamUri
        val streamUriRtmpAdapter = item.streamUri
        val title = item.title
        val cover = item.cover

        // Stored before prepare, so the item stays available for a later location switch even if
        // opening the stream fails.
        this.currentItem = item

        currentPlayer.reset()
        // Only the HTTP URI is handed to the player, and the extra source arguments are passed as
        // null.
        currentPlayer.setDataSource(streamUriHttpAdapter, null, null, null)

        //Try to open the stream
        try {
            // The -1 is the same value that savedPosition holds when nothing has been saved.
            currentPlayer.prepare(true, -1)
        } catch (cause: UnsupportedStreamTypeException) {
            // Only UnsupportedStreamTypeException is caught here; any other exception from prepare
            // reaches the caller. The exception's errorCode is passed through as the extra value.
            FirebaseCrashlytics.getInstance().recordException(cause)
            val keys = eventListener
            keys?.onError(
                "LOCAL",
                777,
                cause.errorCode
            )
        }
    }

    override fun getCurrentPosition(): Long = currentPlayer.getCurrentPosition()

    override fun getDuration(): Long = currentPlayer.getDuration()

    override fun setConnectionListener(connectionListener: ConnectionListener?) {
        this.connectionListener = connectionListener
    }

    override fun isPlaying(): Boolean = currentPlayer.isPlaying()

    /**
     * These hold a snapshot taken just before a connection change. changePlaybackLocation uses
     * them, and they return to -1 and false after each switch so that old values do not carry into
     * the next transition.
     */
    private var savedPosition : Long = -1
    private var wasPlaying : Boolean = false

    fun getMetadataListener(): MetadataListener? = metadataListener
    fun getConnectionListener(): ConnectionListener? = connectionListener
    fun getRemotePlayer(): RemoteMediaPlayer? = remotePlayer
    fun getEventListener(): PlayerEventListener? = eventListener

    private fun observeRemoteConnection() {
        if (remotePlayer == null) return
        // Collected on Main because the handlers call into the players and the listeners.
        scope.launch(Dispatchers.Main) {
            remotePlayer.connectionStatus
                .catch {
                    Timber.e(it, "Error while observing remote player connection")
                    changePlaybackLocation(LocalRemotePlayer.PlaybackLocation.LOCAL)
                    getConnectionListener()?.onRemoteConnectionChanged(false, wasPlaying)
                    wasPlaying = false
                    savedPosition = -1
                }
                .collect { status ->
                    when (status) {
                        RemoteMediaPlayer.ConnectionStatus.CONNECTING,
                        RemoteMediaPlayer.ConnectionStatus.DISCONNECTING -> {
                            // The snapshot is read from the player that is still current, before
                            // anything switches.
                            wasPlaying = isPlaying()
                            savedPosition = getCurrentPosition()
                        }
                        RemoteMediaPlayer.ConnectionStatus.CONNECTED -> {
                            // The order matters here: the switch and the listener both read
                            // wasPlaying before it is cleared. For example, at 42000 and playing,
                            // CONNECTING saves true and 42000. CONNECTED then prepares the remote
                            // player with (true, 42000) and calls onRemoteConnectionChanged(true,
                            // true).
                            changePlaybackLocation(LocalRemotePlayer.PlaybackLocation.REMOTE)
                            getConnectionListener()?.onRemoteConnectionChanged(true, wasPlaying)
                            wasPlaying = false
                            savedPosition = -1
                        }
                        RemoteMediaPlayer.ConnectionStatus.NOT_CONNECTED -> {
                            changePlaybackLocation(LocalRemotePlayer.PlaybackLocation.LOCAL)
                            getConnectionListener()?.onRemoteConnectionChanged(false, wasPlaying)
                            wasPlaying = false
                            savedPosition = -1
                        }
                    }
                }
        }
    }

    override fun pause() = currentPlayer.pause()

    override fun play() = currentPlayer.play()

    private fun publishMetadata() {
        if (!isLocalPlayback()) {
            Timber.w("Not using local player, abort subscription")
            return
        }
        val metadata = localPlayer.getCurrentTitle()
        getMetadataListener()?.onMetadata(metadata)
    }

    /**
     * The outgoing player is reset first, so the two players never hold the stream at the same
     * time. The new player is then prepared with the saved play state and position.
     */
    fun changePlaybackLocation(location: LocalRemotePlayer.PlaybackLocation) {
        FirebaseCrashlytics.getInstance().log("Changing LocalRemotePlayer  from=$playbackLocation  to=$location")

        currentPlayer.reset()

        setPlaybackLocation(location)

        currentItem?.let {
            currentPlayer.setDataSource(it.httpStreamUri, null, null, null)
            currentPlayer.prepare(wasPlaying, savedPosition)
        }
    }

    override fun release() {
        localPlayer.release()
        remotePlayer?.release()
        // After this no further connection updates are handled.
        scope.cancel()
    }

    override fun reset() = currentPlayer.reset()

    private fun setPlaybackLocation(location: LocalRemotePlayer.PlaybackLocation) {
        this.playbackLocation = location
        this.currentPlayer = when (location) {
            LocalRemotePlayer.PlaybackLocation.LOCAL -> localPlayer
            LocalRemotePlayer.PlaybackLocation.REMOTE -> remotePlayer!!
        }
    }

    override fun seekTo(position: Long) = currentPlayer.seekTo(position)

    override fun seekToDefaultPosition() = currentPlayer.seekToDefaultPosition()

    override fun setVolume(percentageVolume: Float) = currentPlayer.setVolume(percentageVolume)

    /**
     * Stopping is the same as reset: it clears the current player's source.
     */
    override fun stop() = currentPlayer.reset()

    /**
     * As an inner class it reads the listener fields when each callback fires, so replacing a
     * listener takes effect without registering the callbacks again.
     */
    inner class ForwardingListener :
        AudioPlayer.PlaybackCallback,
        AudioPlayer.MetadataCallback {

        override fun onSeekCompleted() {
            getEventListener()?.onSeekCompleted()
        }

        override fun onError(
            source: String,
            what: Int,
            extra: Int,
        ) {
            getEventListener()?.onError(source, what, extra)
        }

        override fun onBufferingChanged(buffering: Boolean) {
           eventListener?.onBufferingChanged(buffering)
        }

        override fun onMetadataChanged(metadata: String) {
            getMetadataListener()?.onMetadata(metadata)
        }

        override fun onResume() {
            // Reports the current player's real isPlaying state rather than assuming playback has
            // resumed.
            getEventListener()?.onPlaybackStateChanged(isPlaying())
        }

        override fun onCompletion() {
            getEventListener()?.onCompletion()
        }

        override fun onPrepared() {
            getEventListener()?.onPrepared()
        }
    }
}
