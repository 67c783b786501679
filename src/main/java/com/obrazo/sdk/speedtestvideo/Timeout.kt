/*
 * Two timeout kinds: one for loading, one for playback.
 */
package com.obrazo.sdk.speedtestvideo

internal enum class Timeout {
  LOADING,
  PLAYBACK
}
