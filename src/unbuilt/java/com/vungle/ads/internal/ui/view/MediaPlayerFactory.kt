/*
 * Creates a new MediaPlayer on every call, usable as a plain function value.
 */
package com.vungle.ads.internal.ui.view

import android.media.MediaPlayer

object MediaPlayerFactory : () -> MediaPlayer {
    override fun invoke(): MediaPlayer {
        return MediaPlayer()
    }
}
