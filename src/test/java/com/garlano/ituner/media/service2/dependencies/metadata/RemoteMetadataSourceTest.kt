/*
 * Runs RemoteMetadataSource.metadataFlow against a LocalContentServer and checks the first value
 * it emits. A station with a track gives its artist and track, a station with nothing playing sets
 * noMetadataAvailable, and an empty device token or a stopped server gives null metadata. setUp
 * has to store the server's base URL in preferences before MetadataClient.init. A new server is
 * started for each test and stopped afterwards.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import androidx.preference.PreferenceManager
import com.garlano.ituner.AppApplication
import com.garlano.ituner.application.AppState
import com.garlano.mytuner.dataprovider.api.ApiClient
import com.garlano.mytuner.dataprovider.api.MetadataClient
import com.tordato.localserver.LocalContentServer
import com.tordato.radios.gb.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RemoteMetadataSourceTest {

    private lateinit var server: LocalContentServer

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, and baseUrl reports the one that was chosen.
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        // Commit writes the preference synchronously, so the URL is already stored when
        // MetadataClient.init runs next.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(ApiClient.PREF_KEY_BASE_URL, server.baseUrl()).commit()
        // As AppApplication.onCreate does, now that the base URL setting points at this server.
        MetadataClient.init(context, AppState.appCodename, context.getString(R.string.g0), AppApplication.getInstance().moshi)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Blocks until the flow emits its first value for the given station and token.
     */
    private fun fetch(radioId: Long, deviceToken: String) =
        runBlocking { RemoteMetadataSource.metadataFlow(radioId, deviceToken).first() }

    @Test
    fun aStationsNowPlayingComesSignedFromTheServer() {
        val metadata = fetch(2L, "device-1").metadata!!

        assertEquals(2L, metadata.radioId)
        assertFalse(metadata.noMetadataAvailable)
        assertEquals("The Local Band", metadata.artistName)
        assertEquals("Summer Song", metadata.trackName)
        // The combined metadata string joins the artist and the track with " - ".
        assertEquals("The Local Band - Summer Song", metadata.metadata)
    }

    @Test
    fun aStationWithNothingPlayingIsFlaggedAsHavingNoMetadata() {
        val metadata = fetch(1L, "device-1").metadata!!

        assertEquals(1L, metadata.radioId)
        assertTrue(metadata.noMetadataAvailable)
        // With nothing playing, trackName is an empty string rather than null.
        assertEquals("", metadata.trackName)
    }

    @Test
    fun noDeviceTokenOrNoServerGivesNullMetadataWithTheRequestDate() {
        // An empty device token still yields a result: the metadata is null but the request date
        // is set.
        val unregistered = fetch(2L, "")
        assertNull(unregistered.metadata)
        assertNotNull(unregistered.requestDate)

        // With the server stopped the request cannot succeed, yet first() still returns a value
        // whose metadata is null.
        server.stop()
        assertNull(fetch(2L, "device-1").metadata)
    }
}
