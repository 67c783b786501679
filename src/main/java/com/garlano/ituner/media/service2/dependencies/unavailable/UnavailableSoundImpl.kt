/*
 * Plays a bundled warning sound once through one MediaPlayer and calls back when it ends; every
 * method locks the same object, so they never touch the player at once.
 */
package com.garlano.ituner.media.service2.dependencies.unavailable

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

private const val TAG = "UnavailableSoundImpl"

class UnavailableSoundImpl(private val context: Context) : UnavailableSound {

    private var mediaPlayer: MediaPlayer? = null
    private val stateLock = Object()

    override fun playWarning(onComplete: () -> Unit): Unit = synchronized(stateLock) {
        // Releases any earlier player first, so only one player is held.
        mediaPlayer?.release()

        val fd = context.assets.openFd("station_not_available.mp3")
        try {
            val player = MediaPlayer()
            // Stored before preparing, so stopWarning and release can still reach the player if a
            // later step throws.
            mediaPlayer = player
            player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            player.isLooping = false
            player.setOnCompletionListener { onComplete() }
            // prepare blocks, so the lock is held while the asset loads.
            player.prepare()
            player.start()
        } catch (e: IOException) {
            Log.d(TAG, "Error playing the unavailable sound")
        }
    }

    override fun release() = synchronized(stateLock) {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun stopWarning(): Unit = synchronized(stateLock) {
        try {
            // stop keeps the player; only release clears it.
            mediaPlayer?.stop()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }
}
