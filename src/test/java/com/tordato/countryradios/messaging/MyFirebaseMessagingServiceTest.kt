package com.tordato.countryradios.messaging

import com.garlano.ituner.AppApplication
import com.garlano.ituner.application.AppState
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.ApiClient2
import com.garlano.mytuner.dataprovider.helpers.PrefsHelper
import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    private lateinit var server: LocalContentServer
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = LocalContentServer(0).start()
        pointContentApiAt(context, server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aNewTokenIsRegisteredForTheDeviceAndKept() {
        // The splash registers the device and keeps its token, as SplashPresenter does.
        val deviceToken = ApiClient2.registerDevice(AppState.appCodename, "1.0")!!.get(10, TimeUnit.SECONDS).deviceToken
        CountryPreferences.saveLanguage(deviceToken)
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        service.onNewToken("fcm-token-1")

        val device = server.devices()[deviceToken]!!
        assertEquals("fcm-token-1", device["firebase_push_token"])
        assertEquals("", device["push_token"])
        assertEquals("fcm-token-1", PrefsHelper.getStringSetting(context, R.string.pref_key_location))
        assertEquals(AppApplication.getInstance().getVersionCode(),
            PrefsHelper.getInt(context, R.string.pref_key_push_token_app_version, -2))
    }

    @Test
    fun aTokenTheServerRefusesIsNotKept() {
        CountryPreferences.saveLanguage("device-unknown")
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

        service.onNewToken("fcm-token-2")

        assertEquals(emptyMap<String, Map<String, String>>(), server.devices())
        assertNull(PrefsHelper.getString(context, R.string.pref_key_location, null))
        assertEquals(-2, PrefsHelper.getInt(context, R.string.pref_key_push_token_app_version, -2))
    }
}
