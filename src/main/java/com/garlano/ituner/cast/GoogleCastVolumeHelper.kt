/*
 * Sends hardware volume-key presses to the volume of the current Cast session, but only below API
 * 23; on newer devices it does nothing and reports each event as unhandled. init stores the
 * application context and obtains the shared CastContext. processVolumeEvents retries that step,
 * then reads the current session. init must run first, because before it the context is null and
 * each retry throws, is logged, and the event is left unhandled.
 */
package com.garlano.ituner.cast

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession

private const val TAG = "GoogleCastVolumeHelper"

object GoogleCastVolumeHelper {

    private var applicationContext: Context? = null
    private var castContext: CastContext? = null

    /**
     * True on API 23 and above, where both public methods return at once and no context or
     * CastContext is ever held.
     */
    private val castCanProcessVolumeButtons: Boolean =
            if (Build.VERSION.SDK_INT >= 23) true else false

    /**
     * Null while the CastContext is missing or no Cast session is connected.
     */
    private fun getCastSession(): CastSession? {
        val sessionManager = castContext?.sessionManager
        return sessionManager?.currentCastSession
    }

    /**
     * A failure is logged and leaves castContext null, so the next call tries again.
     */
    private fun initCastContextIfNecessary() {
        try {
            if (castContext == null) {
                castContext = CastContext.getSharedInstance(applicationContext!!)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception while initializing cast context", e)
        }
    }

    fun init(context: Context) {
        if (!castCanProcessVolumeButtons) {
            applicationContext = context.applicationContext
            initCastContextIfNecessary()
        }
    }

    fun processVolumeEvents(event: KeyEvent): Boolean {
        if (castCanProcessVolumeButtons) return false

        initCastContextIfNecessary()
        val session = getCastSession() ?: return false

        try {
            val action = event.action
            val keyCode = event.keyCode
            when (keyCode) {
                KeyEvent.KEYCODE_VOLUME_UP -> {
                    // Only key-down changes the volume; a key-up falls through to the final false.
                    if (action == KeyEvent.ACTION_DOWN) {
                        var newVolume = session.volume + 0.1
                        // Each press adds 0.1, capped at 1.0: 0.95 becomes 1.05, which is stored
                        // as 1.0.
                        newVolume = if (newVolume > 1) 1.0 else newVolume
                        session.volume = newVolume
                        return true
                    }
                }
                KeyEvent.KEYCODE_VOLUME_DOWN -> {
                    if (action == KeyEvent.ACTION_DOWN) {
                        var newVolume = session.volume - 0.1
                        // 0.05 becomes -0.05, which is stored as 0.0.
                        newVolume = if (newVolume < 0) 0.0 else newVolume
                        session.volume = newVolume
                        return true
                    }
                }
                else -> return false
            }
        } catch (e: Exception) {
            // An exception from reading or setting the session volume is logged, and the event
            // counts as unhandled.
            Log.d(TAG, "Exception while processing volume buttons", e)
        }
        return false
    }
}
