/*
 * Plays a fixed MP3 asset once through a MediaPlayer, releasing any earlier player first, and
 * calls the supplied callback when the clip completes. Play, stop and release all synchronize on
 * one lock around the single mediaPlayer field, so they never interleave. Stop only halts playback
 * and keeps the player. Release frees it and clears the field.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

import android.content.Context
import android.media.MediaPlayer
import java.io.IOException

/**
 * Plays the bundled "station not available" message.
 *
 * [play] invokes the completion callback once playback has finished.
 */
class StationNotAvailablePlayer(
    private val context: Context,
): Playback {

    private val lock = Object()
    private var mediaPlayer: MediaPlayer? = null

    override fun play(onComplete: () -> Unit) {
        synchronized(lock = lock) {
            mediaPlayer?.release()

            val afd = context.assets.openFd("station_not_available.mp3")
            try {
                MediaPlayer().apply {
                    // Stored before setup, so that a player whose prepare threw can still be freed
                    // by a later release or play.
                    mediaPlayer = this
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    isLooping = false
                    setOnCompletionListener { onComplete.invoke() }
                    prepare()
                    start()
                }
            } catch (_: IOException) {
                PlaybackErrorReporter.report()
            }
        }
    }

    override fun stop() {
        synchronized(lock = lock) {
            try {
                // stop throws IllegalStateException in states where stopping is invalid; it is
                // caught so callers can call stop at any time.
                mediaPlayer?.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
    }

    override fun release() {
        synchronized(lock = lock) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

}
