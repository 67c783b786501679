package com.garlano.ituner.media.service2

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat

/**
 * Placeholder for the playback service while the project's MediaService2 (kept in src/unbuilt/java
 * at this path) is out of the build: the media session the screens connect to, in STATE_NONE,
 * with an empty browse tree. It plays nothing; the project's service replaces it when it compiles.
 */
class MediaService2 : MediaBrowserServiceCompat() {

    private lateinit var mediaSessionCompat: MediaSessionCompat

    override fun onCreate() {
        super.onCreate()
        mediaSessionCompat = MediaSessionCompat(this, "MediaService2").apply {
            setPlaybackState(
                PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_NONE, -1, 0f).build()
            )
        }
        sessionToken = mediaSessionCompat.sessionToken
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot("__EMPTY__", null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        result.sendResult(mutableListOf())
    }

    override fun onDestroy() {
        mediaSessionCompat.release()
        super.onDestroy()
    }
}
