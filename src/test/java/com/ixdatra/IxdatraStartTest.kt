/*
 * Tests that the manifest provider and MonedataWrapper bring Ixdatra up from the local backend,
 * and that the ping waits for consent. setUp points the SDKs at the shared backend and reports
 * telephony as present. The backend keeps every request across tests, so the tests count pings
 * relative to a baseline rather than from zero.
 */
package com.ixdatra

import android.content.pm.PackageManager
import androidx.work.WorkManager
import com.garlano.itunerlib.R
import com.garlano.monedata.MonedataWrapper
import com.garlano.testing.runUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IxdatraStartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val backend get() = DataBackendFixture.server

    @Before
    fun setUp() {
        DataBackendFixture.start(app)
        // Makes the device report telephony support for every test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
    }

    private fun initialize() {
        MonedataWrapper.start(app, app.getString(R.string.monedata_asset_key), 3, 0)
        runUntil { Ixdatra.isInitialized() }
    }

    @Test
    fun theProviderAndTheWrapperInitialiseIxdatraFromTheBackend() {
        // The manifest's provider gave the SDK the application.
        assertSame(app, Ixdatra.context)

        initialize()

        assertTrue(Ixdatra.isReady())
        val asset = "\"asset\":\"${app.getString(R.string.monedata_asset_key)}\""
        // The config request carried the app's asset key as a JSON field.
        assertTrue(backend.received("/v1/config").any { asset in it })
        // No INIT_MONEDATA_SDK value from the remote source: the wrapper neither starts nor stops.
        assertFalse(Ixdatra.isStarted())
    }

    @Test
    fun thePingRunsOnlyOnceConsentIsGiven() {
        initialize()
        // Baseline: requests from earlier tests remain in the shared backend.
        val pings = backend.received("/v1/ping").size
        Ixdatra.Consent.set(app, false)

        Ixdatra.start(app)
        runUntil { Ixdatra.isStarted() }
        // Gives a ping about 300 ms of looper time to show up, if one were going to.
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(30) }
        assertEquals(pings, backend.received("/v1/ping").size)
        // No unique work of this name was enqueued either.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("ixdatra_ping").get().isEmpty())

        try {
            Ixdatra.Consent.set(app, true)
            runUntil { backend.received("/v1/ping").size > pings }
            assertTrue(backend.received("/v1/ping").size > pings)
        } finally {
            // Stops the SDK even on failure, so later tests in the JVM do not start with it
            // running.
            Ixdatra.stop(app)
            runUntil { !Ixdatra.isStarted() }
        }
    }
}
