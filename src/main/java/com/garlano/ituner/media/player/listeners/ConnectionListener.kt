package com.garlano.ituner.media.player.listeners

/**
 * Told when playback moves between the local and the remote player; wasPlaying is the state
 * captured before the switch.
 */
fun interface ConnectionListener {
    fun onRemoteConnectionChanged(connected: Boolean, wasPlaying: Boolean)
}
