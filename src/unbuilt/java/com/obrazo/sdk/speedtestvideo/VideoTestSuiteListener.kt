/*
 * The callback through which a suite reports updates, completion and errors to the engine.
 */
package com.obrazo.sdk.speedtestvideo

internal fun interface VideoTestSuiteListener {
    fun onSuiteEvent(event: VideoTestSuiteListenerEvent)
}
