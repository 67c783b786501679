/*
 * Checks Additional Consent strings: version 1 lists allowed provider ids after the tilde, and
 * version 2 adds a "dv." section of providers that are only disclosed, which must not count as
 * allowed.
 */
package com.garlano.coreprovider.consent.tcfextensions

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdditionalConsentParserTest {

    @Test
    fun versionOneAllowsOnlyListedProviders() {
        // Ids 1, 35 and 41 are listed, so 35 is allowed and 36 is not.
        val consent = AdditionalConsentParser.parse("1~1.35.41")
        assertTrue(consent.allowsProvider("35"))
        assertFalse(consent.allowsProvider("36"))
    }

    @Test
    fun versionTwoAllowsConsentedButNotOnlyDisclosedProviders() {
        val consent = AdditionalConsentParser.parse("2~1.35~dv.9.7")
        assertTrue(consent.allowsProvider("35"))
        assertFalse(consent.allowsProvider("9"))
    }
}
