package com.garlano.monedata

import android.content.ComponentName
import android.content.pm.PackageManager
import com.calbevan.background_service_plugin.BackgroundService
import com.ixdatra.Ixdatra
import com.ixdatra.consent.ConsentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonedataWrapperGatesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun withoutTelephonyOrAKeyTheWrapperStartsNothing() {
        val service = ComponentName(app, BackgroundService::class.java)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)

        MonedataWrapper.start(app, "local-key", 5, 0)

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(service))

        // A blank key makes every later call a no-op: the consent is not passed on.
        Ixdatra.setContext(app)
        Ixdatra.Consent.set(app, false)
        MonedataWrapper.start(app, " ", 5, 0)
        MonedataWrapper.setConsent(true)
        assertTrue(ConsentManager.get(app)?.granted == false)
    }
}
