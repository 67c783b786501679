/*
 * One callback that receives each event the video player sends.
 */
package com.obrazo.sdk.speedtestvideo

interface VideoPlayerListener {
    fun onEvent(event: VideoPlayerListenerEvent)
}
