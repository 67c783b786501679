/*
 * Starts the MibeFen SDK off the calling thread. initializeDeferred posts the work to a Handler
 * bound to a lazily started HandlerThread. The posted task builds a configuration from the API
 * key, the application's debuggable flag and the mute setting in MibeFenParams. An empty key
 * returns early, so the thread is never created.
 */
package com.garlano.coreprovider.ads.mibefen

import android.app.Application
import android.os.Handler
import android.os.HandlerThread
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.mibefen.sdk.configuration.AHSdkConfiguration
import com.mibefen.sdk.configuration.AHSdkDebug
import com.mibefen.sdk.engine.MibeFen

internal object MibeFenManager {
    /**
     * Lazy, so the thread is created and started only on the first call with a non-empty key.
     */
    private val backgroundThreadLazy = lazy { createBackgroundThread() }

    private fun createBackgroundThread() = HandlerThread("backgroundThread").also { it.start() }

    fun initializeDeferred(application: Application, apiKey: String, mibeFenParams: MibeFenParams) {
        if (apiKey.isEmpty()) return
        Handler(backgroundThread.looper).post {
            initializeSdk(application, apiKey, mibeFenParams)
        }
    }

    private val backgroundThread get() = backgroundThreadLazy.value

    private fun initializeSdk(application: Application, apiKey: String, mibeFenParams: MibeFenParams) {
        val debuggable = DebugBuildUtils.isDebuggable(application)
        MibeFen.initialize(
            application,
            AHSdkConfiguration.Builder(apiKey)
                .withDebugConfig(debugConfig(debuggable))
                .withMuteAd(mibeFenParams.muteSound)
                .build(),
            MibeFenInitListener()
        )
    }

    /**
     * Passes the debuggable flag straight through to AHSdkDebug.
     */
    private fun debugConfig(debug: Boolean) = if (!debug) AHSdkDebug(false) else AHSdkDebug(true)
}
