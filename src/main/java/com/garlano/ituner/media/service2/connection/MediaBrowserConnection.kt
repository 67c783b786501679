/*
 * Binds to the media browser service named by serviceClass and relays its session's playback state
 * and metadata to registered callbacks. connect builds and connects the browser once. When the
 * service accepts, BrowserConnectionCallback creates a MediaControllerCompat, registers
 * ControllerCallback on it and hands it to the ConnectedListener. ControllerCallback then passes
 * each change to every entry in listeners. disconnect unregisters and drops both the controller
 * and the browser, so a later connect starts over.
 */
package com.garlano.ituner.media.service2.connection

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import timber.log.Timber

class MediaBrowserConnection(
    private val context: Context,
    private val serviceClass: Class<*>,
) {

    /**
     * disconnect does not clear this list, so listeners stay registered across reconnects.
     */
    private val listeners = mutableListOf<ConnectionCallbacks>()
    private var mediaBrowser: MediaBrowserCompat? = null
    private val connectionCallback = BrowserConnectionCallback()
    private val controllerCallback = ControllerCallback()

    private var mediaController: MediaControllerCompat? = null
    private var connectedListener: ConnectedListener? = null

    interface ConnectedListener {
        fun onConnected(mediaController: MediaControllerCompat)
        fun onDisconnected()
    }

    interface ConnectionCallbacks {
        fun onPlaybackStateChanged(state: PlaybackStateCompat?)
        fun onMetadataChanged(metadata: MediaMetadataCompat?)
    }

    fun addListener(listener: ConnectionCallbacks) {
        listeners.add(listener)
        // A listener added after the controller exists gets the current state and metadata at once
        // instead of waiting for the next change.
        mediaController?.let {
            listener.onPlaybackStateChanged(it.playbackState)
            listener.onMetadataChanged(it.metadata)
        }
    }

    fun connect() {
        Timber.d("MediaBrowserConnection.connect")
        // Repeated calls while a browser exists do nothing; only disconnect clears it.
        if (mediaBrowser == null) {
            mediaBrowser = MediaBrowserCompat(
                context,
                ComponentName(context, serviceClass),
                connectionCallback,
                null
            ).also {
                it.connect()
            }
        }
    }

    fun createMediaController(): MediaControllerCompat {
        // Needs a browser that connect created and that has finished connecting, which is why
        // onConnected calls this.
        val token = mediaBrowser!!.sessionToken
        return MediaControllerCompat(context, token)
            .also {
                it.registerCallback(controllerCallback)
                mediaController = it
            }
    }

    fun currentMediaController(): MediaControllerCompat? = mediaController

    fun setConnectedListener(callback: ConnectedListener) {
        connectedListener = callback
    }

    fun disconnect() {
        Timber.d("MediaBrowserConnection.disconnect")
        mediaController?.unregisterCallback(controllerCallback)
        mediaController = null
        mediaBrowser?.disconnect()
        mediaBrowser = null
    }

    private fun notifyPlaybackStateCleared() {
        listeners.forEach { it.onPlaybackStateChanged(null) }
    }

    inner class BrowserConnectionCallback : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            val mediaController = createMediaController()
            connectedListener?.onConnected(mediaController)
        }

        override fun onConnectionSuspended() {}

        override fun onConnectionFailed() {}
    }

    inner class ControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            listeners.forEach { it.onPlaybackStateChanged(state) }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            listeners.forEach { it.onMetadataChanged(metadata) }
        }

        override fun onSessionDestroyed() {
            // Listeners first see a null playback state, then the connected listener hears the
            // disconnect.
            notifyPlaybackStateCleared()
            connectedListener!!.onDisconnected()
        }
    }
}
