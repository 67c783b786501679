/*
 * Sends error messages, with an optional throwable, to Logcat under one fixed tag.
 */
package com.zalrobex.weplansdk

import android.util.Log

object Logger {
    private const val TAG = "WeplanSdk"

    fun error(message: String, e: Throwable? = null) {
        Log.e(TAG, message, e)
    }
}
