/*
 * Tests that ConsentManager allows personal-data collection only when a TCF consent string stored
 * in the default preferences grants purposes 1, 9 and 10, even while the app's own consent is
 * granted. TcStringListener reacts to the preference changes, so each change is followed by a wait
 * for the decision to flip. tcString builds a minimal TCF v2 core string bit by bit.
 */
package com.ixdatra

import androidx.preference.PreferenceManager
import com.garlano.testing.runUntil
import com.ixdatra.consent.ConsentManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ConsentRulesTest {
    /**
     * A getter, so every use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aStoredTcStringDecidesByTheThreeRequiredPurposes() {
        Ixdatra.Consent.set(app, true)
        assertTrue(ConsentManager.canCollectPersonalData(app))

        TcStringListener.start(app)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The app's consent stays granted, but the CMP's string lacks purpose 10.
        prefs.edit().putString("IABTCF_TCString", tcString(1, 9)).commit()
        // The decision updates after the preference write, not during it, so the test waits for
        // it.
        runUntil { !ConsentManager.canCollectPersonalData(app) }
        assertFalse(ConsentManager.canCollectPersonalData(app))

        prefs.edit().putString("IABTCF_TCString", tcString(1, 9, 10)).commit()
        runUntil { ConsentManager.canCollectPersonalData(app) }
        assertTrue(ConsentManager.canCollectPersonalData(app))
    }

    /** A TCF v2 core string with consent for the given purposes and no vendors. */
    private fun tcString(vararg purposes: Int): String {
        val bits = StringBuilder()
        // Appends value in binary, left-padded with zeros to width bits.
        fun put(value: Long, width: Int) = bits.append(value.toString(2).padStart(width, '0'))
        // The two timestamp fields hold tenths of a second.
        val now = System.currentTimeMillis() / 100
        put(2, 6); put(now, 36); put(now, 36); put(10, 12); put(1, 12); put(1, 6)
        put(4, 6); put(13, 6) // "EN"
        put(100, 12); put(4, 6); put(0, 1); put(0, 1); put(0, 12)
        // Purpose p sets the p-th of 24 bits from the left. For purposes 1 and 9 the value is 2^23
        // + 2^15.
        put((1..24).fold(0L) { acc, p -> (acc shl 1) or (if (p in purposes) 1L else 0L) }, 24)
        put(0, 24); put(0, 1); put(4, 6); put(1, 6) // "EB"
        put(0, 16); put(0, 1); put(0, 16); put(0, 1); put(0, 12)
        // Pads with zeros to a whole number of bytes before packing.
        while (bits.length % 8 != 0) bits.append('0')
        val bytes = ByteArray(bits.length / 8) { bits.substring(it * 8, it * 8 + 8).toInt(2).toByte() }
        // TCF strings use URL-safe Base64 without '=' padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }
}
