/*
 * Accepts UXCam start, event, property and tag calls, and does nothing with any of them.
 */
package com.tordato.uxcam

import android.app.Application

/**
 * No-op UXCam stub.
 */
object UxCamTracker {
    fun start(application: Application, appKey: String, debug: Boolean) {}
    fun logEvent(eventName: String) {}
    fun setProperty(key: String, value: String?) {}
    fun setTag(key: String, value: String?) {}
}
