/*
 * Keeps a single video host and builds players on request, attaching each new player to that host
 * on the UI thread and reporting the outcome through a callback. Call attachHost before
 * loadPlaylist, or loading fails with a "No host" error. stop calls the host's release but keeps
 * the reference, while release also clears it so a later attachHost can set a new host.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.Rendition

interface VideoPlayerResourceManager {
  fun attachHost(host: VideoPlayer.Host)
  fun loadPlaylist(playlist: String, renditionList: List<Rendition>, limitResolutionToViewSize: Boolean, callback: (Result<VideoPlayer>) -> Unit)
  fun stop()
  fun release()


  class Impl(val factory: VideoPlayer.Factory) : VideoPlayerResourceManager {
    private var host: VideoPlayer.Host? = null
    override fun attachHost(host: VideoPlayer.Host) {
      // A new host replaces the current one only when none is set or the current one reports it is
      // not bound; otherwise the call is ignored.
      if (this.host == null || this.host?.isBound() == false) {
        this.host = host
      }
    }

    override fun loadPlaylist(
      playlist: String,
      renditionList: List<Rendition>,
      limitResolutionToViewSize: Boolean,
      callback: (Result<VideoPlayer>) -> Unit
    ) {
      runOnUiThread {
        // The host is read once into a local, so the null check and attach use the same instance.
        val myHost = host
        if(myHost != null) {
          val videoPlayer = factory.create(playlist, renditionList)
          // On success the callback receives the player created here, not any value carried by the
          // attach result.
          myHost.attach(videoPlayer, limitResolutionToViewSize) { result ->
            when(result) {
              is Result.Success -> callback(Result.Success(videoPlayer))
              is Result.Failure -> callback(Result.Failure(result.error))
            }
          }
        } else {
          callback(Result.Failure(VideoTestError.VideoPlayerCreationFailed("No host")))
        }
      }
    }

    override fun stop() {
      host?.release()
    }

    override fun release() {
      stop()
      host = null
    }
  }
}
