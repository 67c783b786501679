package com.obrazo.sdk.speedtestvideo

// region Interface definitions
internal fun interface VideoTestEngineListener {
    /**
     * Receives both progress updates and end-of-test events.
     */
    fun onEvent(event: VideoTestEngineListenerEvent)
}
// endregion Interface definitions
