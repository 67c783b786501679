/*
 * Listens for content changes and, on each notification, reads the music stream volume from
 * AudioManager. A change is reported to the listener only if the level differs from the last one
 * seen: it gets the level as a fraction of the stream maximum and whether it rose. The last level
 * is first read at construction.
 */
package com.garlano.ituner.media.service2.dependencies.volume

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler

class VolumeObserver(
    handler: Handler,
    application: Application,
    private val listener: VolumeChangeListener,
): ContentObserver(handler) {

    private val audioManagerLazy = lazy {
        application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private val audioManager get() = audioManagerLazy.value
    /**
     * These initialisers run top to bottom and call audioManager, so audioManagerLazy must be
     * declared above them.
     */
    private var lastVolume = getCurrentVolume()
    private val maxVolume: Float = getMaxVolume().toFloat()

    override fun onChange(selfChange: Boolean) {
        val currentVolume = getCurrentVolume()

        // Ignore notifications that didn't change the volume.
        if (currentVolume == lastVolume) {
            return
        }

        val increased = currentVolume > lastVolume
        // Normalised to 0..1, e.g. level 6 of a maximum 15 gives 0.4.
        val newVolume = currentVolume.toFloat() / maxVolume
        listener.onVolumeChanged(newVolume, increased)
        lastVolume = currentVolume
    }

    private fun getCurrentVolume() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    private fun getMaxVolume() = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    fun interface VolumeChangeListener {
        fun onVolumeChanged(volume: Float, increased: Boolean)
    }

}
