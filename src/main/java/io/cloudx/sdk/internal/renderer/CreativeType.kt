package io.cloudx.sdk.internal.renderer

/** Creative type drives which fullscreen renderer is wired in [CloudXRendererRewardedFactory]. */
internal enum class CreativeType {
  HTML, VAST, NATIVE;

  companion object {

    /**
     * Matching ignores case; STATIC and MRAID map to HTML, and unknown values return null.
     */
    fun from(value: String) = when (value.uppercase()) {
      "VAST" -> VAST
      "STATIC", "HTML", "MRAID" -> HTML
      "NATIVE" -> NATIVE
      else -> null
    }
  }
}
