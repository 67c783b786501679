/*
 * Checks that the package-replaced broadcast turns the Weplan SDK on when ad consent was stored
 * beforehand, and that the SDK's service starts. WeplanFixture.start must run first so the SDK
 * talks to the local backend.
 */
package com.tordato.weplan

import android.content.Intent
import com.garlano.testing.runUntil
import com.tordato.countryradios.CountryRadiosApplication
import com.zalrobex.weplansdk.WeplanSdkInit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StoreUpdateReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication() as CountryRadiosApplication

    @Test
    fun anAppUpdateRecreatesWeplanWithTheStoredConsent() {
        WeplanFixture.start(app)
        app.adsConsent.setConsent(true)
        assertFalse(WeplanSdkInit.isEnabled(app))

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))

        // The assertions below repeat the wait's conditions, so the test still fails if the wait
        // ends without them.
        runUntil { WeplanSdkInit.isEnabled(app) && WeplanFixture.sdkServiceStarted(app) }
        assertTrue(WeplanSdkInit.isEnabled(app))
        assertTrue(WeplanFixture.sdkServiceStarted(app))
    }
}
