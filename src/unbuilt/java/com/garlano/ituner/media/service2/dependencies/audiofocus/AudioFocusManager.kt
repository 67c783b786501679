/*
 * Requests and releases full audio focus for music playback through AudioManagerCompat and turns
 * system focus changes into the handler's gain and loss callbacks. requestFocus builds and stores
 * a new request on each call and reports whether focus was granted immediately. abandonFocus
 * releases the stored request. Losses are mapped to PERMANENT, SHORT or SHORT_CAN_DUCK.
 */
package com.garlano.ituner.media.service2.dependencies.audiofocus

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import timber.log.Timber

class AudioFocusManager(context: Context) : AudioFocusHandler {

    private val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Holds only the latest request, so abandonFocus releases the one made by the most recent
     * requestFocus call.
     */
    private var focusRequest: AudioFocusRequestCompat? = null

    override fun requestFocus(listener: AudioFocusHandler.FocusChangeListener): Boolean {
        Timber.d("requestAudioFocus")

        val audioAttributes = AudioAttributesCompat.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()

        // AUDIOFOCUS_GAIN asks for focus of unknown length, and setWillPauseWhenDucked(false)
        // tells the framework that the app does not pause when asked to duck.
        val request = AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(audioAttributes)
            .setOnAudioFocusChangeListener(createFocusListener(listener))
            .setWillPauseWhenDucked(false)
            .build()

        focusRequest = request

        // Any result other than granted gives false.
        return AudioManagerCompat.requestAudioFocus(
            audioManager,
            request
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    override fun abandonFocus() {
        Timber.d("abandonAudioFocus")
        focusRequest?.let {
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, it)
        }
    }

    private fun createFocusListener(
        listener: AudioFocusHandler.FocusChangeListener
    ): AudioManager.OnAudioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            handleFocusChange(listener, focusChange)
        }

    companion object {
        private fun handleFocusChange(
            listener: AudioFocusHandler.FocusChangeListener,
            focusChange: Int
        ) {
            // Values not listed here are ignored, with no log and no callback.
            when (focusChange) {

                AudioManager.AUDIOFOCUS_GAIN -> {
                    Timber.d("$focusChange: AUDIOFOCUS_GAIN")
                    listener.onFocusGained()
                }

                AudioManager.AUDIOFOCUS_LOSS -> {
                    Timber.d("$focusChange: AUDIOFOCUS_LOSS")
                    listener.onFocusLost(AudioFocusHandler.FocusLossType.PERMANENT)
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    Timber.d("$focusChange: AUDIOFOCUS_LOSS_TRANSIENT")
                    listener.onFocusLost(AudioFocusHandler.FocusLossType.SHORT)
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    Timber.d("$focusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK")
                    listener.onFocusLost(AudioFocusHandler.FocusLossType.SHORT_CAN_DUCK)
                }
            }
        }
    }
}
