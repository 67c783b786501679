package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.garlano.coreprovider.consent.listeners.ConsentListener
import com.garlano.coreprovider.consent.model.ConsentDetails
import com.garlano.iabtcf.model.ConsentStatus
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleConsentManagerTest {

    private val application: Application = RuntimeEnvironment.getApplication()

    @Test
    fun consentFlowReportsTheAnswerStoredUnderTheTcfKeys() {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putString("IABTCF_PurposeConsents", "1111111111")
            .putString("IABTCF_PurposeLegitimateInterests", "0000000000")
            .putString("IABTCF_TCString", "CPtest")
            .commit()
        val consent = GoogleConsentManager(application)
        val reported = mutableListOf<Pair<Boolean, ConsentDetails>>()
        consent.addListener(object : ConsentListener {
            override fun onDoNotSellChanged(optOut: Boolean) {}
            override fun onConsentUpdated(isCached: Boolean, result: ConsentDetails) {
                reported += isCached to result
            }
        })

        consent.requestConsentInfo(Robolectric.buildActivity(Activity::class.java).setup().get())
        runBlocking { withTimeout(5_000) { consent.awaitConsent() } }

        assertEquals(1, reported.size)
        val (isCached, details) = reported.single()
        assertTrue(isCached)
        assertEquals(ConsentStatus.PERSONALIZED, details.adsMode)
        assertEquals("CPtest", details.tcString)
        assertTrue(consent.isPersonalized)
    }
}
