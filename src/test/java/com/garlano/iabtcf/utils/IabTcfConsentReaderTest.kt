/*
 * Checks how the consent reader maps the IAB TCF purpose strings in default shared preferences to
 * a ConsentStatus, and how it reads IABTCF_gdprApplies. Each purpose string holds one character
 * per purpose, purpose 1 first, where "1" means given. store writes both strings with commit so
 * the reader sees them at once, and a null value removes that key.
 */
package com.garlano.iabtcf.utils

import android.content.Context
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.garlano.iabtcf.model.ConsentStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IabTcfConsentReaderTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context)

    private fun store(consents: String?, interests: String?) {
        prefs.edit().putString("IABTCF_PurposeConsents", consents)
            .putString("IABTCF_PurposeLegitimateInterests", interests).commit()
    }

    @Test
    fun statusFollowsTheLevelOfPurposesCovered() {
        // purpose 1 consented, 2, 7, 9, 10 by legitimate interest, 3 and 4 missing
        store("1000000000", "0100001011")
        // Purpose 1 consented with the interests covering the rest is enough for non-personalised
        // ads but not for personalised ones.
        assertEquals(ConsentStatus.NON_PERSONALIZED, IabTcfConsentReader.getConsentStatus(context))
        // 3 and 4 by legitimate interest only do not make ads personalized
        store("1000000000", "0111001011")
        assertEquals(ConsentStatus.NON_PERSONALIZED, IabTcfConsentReader.getConsentStatus(context))
        // no purpose 1: limited ads
        store("0000000000", "0100001011")
        // Without purpose 1 the other purposes still give limited ads, not NONE.
        assertEquals(ConsentStatus.LIMITED_ADS, IabTcfConsentReader.getConsentStatus(context))
        // purpose 10 missing everywhere
        store("1011001010", "0100001010")
        // A purpose missing from both strings outweighs the rest: even with purpose 1 consented
        // the status falls to NONE.
        assertEquals(ConsentStatus.NONE, IabTcfConsentReader.getConsentStatus(context))
    }

    @Test
    fun missingOrShortPurposeStringsGiveNoConsent() {
        store("1111111111", null)
        // A missing interests string gives NONE even when all ten purposes are consented.
        assertEquals(ConsentStatus.NONE, IabTcfConsentReader.getConsentStatus(context))
        // purposes past the end of the string count as not given
        store("1111", "1111")
        // Four characters each leave purposes 5 to 10 unset, which gives NONE.
        assertEquals(ConsentStatus.NONE, IabTcfConsentReader.getConsentStatus(context))
    }

    @Test
    fun gdprAppliesIsReadAsNumberOrText() {
        // With no key stored the answer is null, not false.
        assertNull(IabTcfConsentReader.getGdprApplies(context))
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit()
        assertEquals(true, IabTcfConsentReader.getGdprApplies(context))
        // Stored as the text "0" it reads as false; putString replaces the earlier int under the
        // same key.
        prefs.edit().putString("IABTCF_gdprApplies", "0").commit()
        assertEquals(false, IabTcfConsentReader.getGdprApplies(context))
        prefs.edit().putString("IABTCF_gdprApplies", "x").commit()
        // Text that is not a number gives null instead of an error.
        assertNull(IabTcfConsentReader.getGdprApplies(context))
    }
}
