/*
 * Tests XmodeWrapper and LocationHelper against a LocalValleLinServer, which stores GDPR choices
 * per install id. Before each test, the SDK's base URL preference is pointed at that server and a
 * callback is registered that records every initialisation status. The SDK answers through
 * callbacks, so the helpers spin the main looper with runUntil until an answer arrives. The tests
 * check that the user's choice goes to the backend and is read back as the status. They also check
 * that a granted coarse-location permission starts the SDK in the GDPR region only once some
 * choice, even a refusal, is on record.
 */
package com.garlano.xmode

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import com.garlano.ituner.location.LocationHelper
import com.garlano.testing.runUntil
import com.tordato.localserver.LocalValleLinServer
import io.vallelin.locs.common.utils.currentInstallIdAndGenerateIfNeeded
import io.vallelin.locs.gdpr.ConsentCallback
import io.vallelin.locs.gdpr.ConsentResult
import io.vallelin.locs.gdpr.GDPRRegionCallback
import io.vallelin.locs.gdpr.GDPRRegionResult
import io.vallelin.locs.gdpr.GDPRRegionStatus
import io.vallelin.locs.initialize.AndroidValleLin
import io.vallelin.locs.initialize.AndroidValleLinResult
import io.vallelin.locs.initialize.AndroidValleLinStatus
import io.vallelin.locs.initialize.AndroidValleLinStatusCallback
import io.vallelin.networkmodule.data.ConsentType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class XmodeWrapperTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test gets a new instance, so each test gets its own server on a free port; stop() shuts
     * it down.
     */
    private val server = LocalValleLinServer(0).start()
    /**
     * Lets the test read and clear the list while the callback adds to it from another thread.
     */
    private val statuses = CopyOnWriteArrayList<AndroidValleLinStatus>()
    private val statusCallback = object : AndroidValleLinStatusCallback {
        override fun onResult(result: AndroidValleLinResult) {
            statuses.add(result.androidValleLinStatus)
        }
    }

    @Before
    fun pointTheSdkAtTheLocalBackend() {
        // commit() writes synchronously, so the URL is stored before any SDK call below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("pref_key_vallelin_base_url", server.baseUrl()).commit()
        AndroidValleLin.addAndroidValleLinStatusCallback(statusCallback)
    }

    @After
    fun stop() {
        // Unregisters the callback so a later test's statuses do not land in this instance's list.
        AndroidValleLin.removeAllAndroidValleLinStatusCallbacks()
        server.stop()
    }

    /**
     * Turns the callback into a return value. If no answer comes within runUntil's 20 s, result
     * stays null and the !! fails the test.
     */
    private fun gdprStatus(): ConsentType? {
        var result: ConsentResult? = null
        AndroidValleLin.requestGDPRStatus(app, object : ConsentCallback {
            override fun onResult(consentResult: ConsentResult) {
                result = consentResult
            }
        })
        runUntil { result != null }
        return result!!.gdprConsentType
    }

    private fun gdprRegion(): GDPRRegionStatus {
        var result: GDPRRegionResult? = null
        AndroidValleLin.isCurrentlyInGDPR(app, GDPRRegionCallback { result = it })
        runUntil { result != null }
        return result!!.gdprRegionStatus
    }

    @Test
    fun theUsersGdprChoiceIsStoredByTheBackendAndReadBackAsTheStatus() {
        // The backend stores consent under this id, so the checks below look it up by it.
        val installId = currentInstallIdAndGenerateIfNeeded(app)
        assertEquals(ConsentType.NO_RECORD, gdprStatus())

        XmodeWrapper.updatedGdprStatus(app, true)
        // The update reaches the backend asynchronously; this waits for the first record to
        // appear.
        runUntil { server.gdprConsent(installId) != null }
        assertEquals("CONSENTED", server.gdprConsent(installId))
        assertEquals(ConsentType.CONSENTED, gdprStatus())

        XmodeWrapper.updatedGdprStatus(app, false)
        // Waits for the new value, because the earlier "CONSENTED" record already makes the entry
        // non-null.
        runUntil { server.gdprConsent(installId) == "NON_CONSENT" }
        assertEquals(ConsentType.NON_CONSENT, gdprStatus())
        // Without the location permission the SDK is not started.
        assertFalse(AndroidValleLin.isEnabled(app))
    }

    @Test
    fun aGrantedLocationPermissionStartsTheSdkInTheGdprRegionOnlyWithAChoiceOnRecord() {
        // onRequestPermissionsResult needs an activity.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The country code "gb" is what makes the region check below answer IN_GDPR.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso("gb")
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)

        // In the GDPR region with no choice on record: not started.
        LocationHelper.onRequestPermissionsResult(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), granted)
        // The SDK answers in request order: once these two are answered, so is the wrapper's chain.
        assertEquals(GDPRRegionStatus.IN_GDPR, gdprRegion())
        assertEquals(ConsentType.NO_RECORD, gdprStatus())
        // No status means the SDK's initialisation was not even attempted.
        assertTrue(statuses.isEmpty())

        // A refusal on record counts as a choice: started.
        XmodeWrapper.updatedGdprStatus(app, false)
        // The refusal must be stored on the backend before the permission result is delivered
        // again.
        runUntil { server.gdprConsent(currentInstallIdAndGenerateIfNeeded(app)) != null }
        // Drops any earlier statuses, so only the answer to the second permission result counts.
        statuses.clear()
        LocationHelper.onRequestPermissionsResult(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), granted)
        runUntil { statuses.isNotEmpty() }
        // Exactly one status, and it is success.
        assertEquals(listOf(AndroidValleLinStatus.INITIALIZATION_SUCCESSFUL), statuses.toList())
        assertTrue(AndroidValleLin.isEnabled(app))
    }
}
