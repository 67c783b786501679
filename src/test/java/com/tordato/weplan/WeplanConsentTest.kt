/*
 * Checks that the Weplan SDK stays off and sends no validate request while consent is refused. It
 * then checks that the SDK is enabled and validated with the app's package once consent is given.
 * Each createWeplan call gets a lambda that reports consent, and syncSdkState is then called on
 * the result.
 */
package com.tordato.weplan

import com.garlano.testing.runUntil
import com.tordato.countryradios.CountryRadiosApplication
import com.zalrobex.weplansdk.WeplanSdkInit
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WeplanConsentTest {
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication

    @Test
    fun weplanStaysOffWithoutConsentAndIsEnabledOnceTheUserConsents() {
        WeplanFixture.start(app)
        val asked = AtomicInteger()
        // Counts earlier validate requests, because the fixture's server is shared by the whole
        // test JVM. Later checks then measure only this test's requests.
        val before = WeplanFixture.server.received("/v1/sdk/validate").size

        app.adsConsent.setConsent(false)
        CountryRadiosApplication.createWeplan(app) { asked.incrementAndGet(); app.isConsentGranted() }.syncSdkState()
        runUntil { asked.get() == 1 }
        assertEquals(1, asked.get())
        // The pause gives a late enable time to appear before the negative checks.
        Thread.sleep(200)
        assertFalse(WeplanSdkInit.isEnabled(app))
        assertEquals(before, WeplanFixture.server.received("/v1/sdk/validate").size)

        app.adsConsent.setConsent(true)
        CountryRadiosApplication.createWeplan(app) { app.isConsentGranted() }.syncSdkState()
        runUntil { WeplanSdkInit.isEnabled(app) && WeplanFixture.sdkServiceStarted(app) }
        assertTrue(WeplanSdkInit.isEnabled(app))
        assertTrue(WeplanFixture.sdkServiceStarted(app))
        assertTrue(WeplanFixture.server.received("/v1/sdk/validate").last().contains(app.packageName))
    }
}
