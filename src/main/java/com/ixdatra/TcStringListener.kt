/*
 * Forwards the IAB TCF consent string from shared preferences to ConsentManager, once at start and
 * again whenever that key changes.
 */
package com.ixdatra

import android.content.SharedPreferences
import com.ixdatra.consent.ConsentManager
import com.ixdatra.extensions.requireNotEmpty

internal object TcStringListener : BaseSharedPreferenceListener() {
    private fun readTcString(sp: SharedPreferences): Boolean {
        return runCatching {
            val value = sp.getString("IABTCF_TCString", null)
            value.requireNotEmpty()

            IxdatraLog.d("Detected IAB TC string: $value")

            // Any exception up to and including this call is caught, giving false, and every
            // caller ignores the result.
            ConsentManager.setIabString(context, value)
        }.isSuccess
    }

    override fun start(sp: SharedPreferences) {
        super.start(sp)

        // Reads the value already stored, so a string saved before start is not missed until it
        // changes.
        readTcString(sp)
    }

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String?) {
        if (key == "IABTCF_TCString") {
            readTcString(sp)
        }
    }
}
