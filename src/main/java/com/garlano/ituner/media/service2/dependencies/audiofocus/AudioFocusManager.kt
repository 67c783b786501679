package com.garlano.ituner.media.service2.dependencies.audiofocus

/**
 * Audio focus for the player: requestFocus reports whether it was granted, and the listener hears
 * every later gain and loss.
 */
interface AudioFocusManager {

    fun requestFocus(listener: OnFocusListener): Boolean

    fun abandonFocus()

    interface OnFocusListener {
        fun onFocusGained()

        fun onFocusLost()
    }
}
