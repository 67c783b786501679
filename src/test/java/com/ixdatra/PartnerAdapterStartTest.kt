/*
 * Tests that the adapter "calbevan", found through the backend's partner list, starts
 * BackgroundService only after consent. The process lifecycle is forced to RESUMED for the test
 * and set back to CREATED afterwards. The test also checks that the provider name from the
 * fixture's config reaches the service intent.
 */
package com.ixdatra

import android.content.pm.PackageManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.calbevan.background_service_plugin.BackgroundService
import com.garlano.testing.runUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PartnerAdapterStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theManifestsAdapterStartsItsServiceOnlyWithConsent() {
        DataBackendFixture.start(app)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        Ixdatra.initialize(app, app.getString(com.garlano.itunerlib.R.string.monedata_asset_key), false)
        runUntil { Ixdatra.isInitialized() }
        // The fixture's backend lists "calbevan" as a partner.
        assertTrue(Ixdatra.getFoundAdapters().contains("calbevan"))
        val calbevan = PartnerRegistry.findAdapterById("calbevan")!!
        assertTrue(calbevan.isReady())
        // The process is in the foreground, as the system reports once an activity starts.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED

        try {
            Ixdatra.Consent.set(app, false)
            Ixdatra.start(app)
            runUntil { Ixdatra.isStarted() }
            // A fixed pause gives a wrongful start time to happen before the check.
            Thread.sleep(300)
            assertFalse(calbevan.isStarted())

            Ixdatra.Consent.set(app, true)
            runUntil { calbevan.isStarted() }
            // Reads started services one by one until BackgroundService; the !! fails if none was
            // started.
            val started = generateSequence { shadowOf(app).nextStartedService }
                .firstOrNull { it.component?.className == BackgroundService::class.java.name }!!
            // "radios" is the provider set in the fixture's partner config.
            assertEquals("radios", started.getStringExtra("src_provider_name"))
        } finally {
            Ixdatra.stop(app)
            // Waits for the stop; the next line then restores the lifecycle state so later tests
            // do not run in the foreground.
            runUntil { !calbevan.isStarted() }
            (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.CREATED
        }
    }
}
