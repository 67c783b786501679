/*
 * Requests and abandons lasting audio focus for music playback through the compat helpers, and
 * turns system focus callbacks into the caller's lost or gained listener. requestFocus builds a
 * new request on each call and stores it. abandonFocus releases only the most recently stored
 * request, and does nothing if no request has been made yet.
 */
package com.garlano.ituner.media.service2.dependencies.audiofocus

import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.OnAudioFocusChangeListener

import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

import timber.log.Timber

class AudioFocusManagerImpl(
    context: Context
) : AudioFocusManager {

    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Holds the last request built by requestFocus, because abandoning focus needs that same
     * request object.
     */
    private var focusRequest: AudioFocusRequestCompat? = null

    private fun handleFocusChange(listener: AudioFocusManager.OnFocusListener, i: Int) {
        // All three loss kinds, including transient loss where ducking is allowed, are reported as
        // a plain loss. AUDIOFOCUS_GAIN reports a gain, and any other code is ignored.
        when {
            i == AudioManager.AUDIOFOCUS_LOSS ||
                i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                Timber.d("on focus lost => $i")
                listener.onFocusLost()
            }
            i == AudioManager.AUDIOFOCUS_GAIN -> {
                Timber.d("on focus gained => $i")
                listener.onFocusGained()
            }
        }
    }

    override fun abandonFocus() {
        Timber.d("abandoned focus")
        focusRequest?.let { focusRequestCompat ->
            AudioManagerCompat.abandonAudioFocusRequest(audioManager, focusRequestCompat)
        }
    }

    override fun requestFocus(listener: AudioFocusManager.OnFocusListener): Boolean {
        Timber.d("requested focus")

        val audioFocusRequestBuilder = AudioAttributesCompat.Builder()
            .setLegacyStreamType(AudioManager.STREAM_MUSIC).build()

        val audioFocusRequest = AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN).apply {
            setAudioAttributes(audioFocusRequestBuilder)
            setOnAudioFocusChangeListener(this@AudioFocusManagerImpl.buildListener(listener))
        }.build()
        // Stored before the request is made, so abandonFocus can release it even when focus was
        // not granted.
        focusRequest = audioFocusRequest

        val focusStatusCode = AudioManagerCompat.requestAudioFocus(audioManager, audioFocusRequest)
        // Any status other than granted yields false.
        return focusStatusCode == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun buildListener(listener: AudioFocusManager.OnFocusListener): OnAudioFocusChangeListener {
        return OnAudioFocusChangeListener {
            handleFocusChange(listener, it)
        }
    }
}
