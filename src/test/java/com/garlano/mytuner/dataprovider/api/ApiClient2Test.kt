package com.garlano.mytuner.dataprovider.api

import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ApiClient2Test {

    private lateinit var server: LocalContentServer

    @Before
    fun setUp() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun registeringTheDeviceGivesATokenAndTheServerKeepsTheDevice() {
        val answer = ApiClient2.registerDevice("radios_gb", "1.0")!!.get(10, TimeUnit.SECONDS)

        assertEquals("device-1", answer.deviceToken)
        assertEquals("radios_gb", server.devices()["device-1"]!!["app_codename"])
        assertEquals("1.0", server.devices()["device-1"]!!["app_version"])
    }

    @Test
    fun geolocationAnswersTheCountryWithItsFirstCity() {
        val geo = ApiClient2.getGeolocation("radios_gb").get(10, TimeUnit.SECONDS)

        assertEquals("GB", geo.countryCode)
        assertEquals(51.5072, geo.latitude, 0.0001)
        assertEquals(listOf("GB"), geo.codes.toList())
    }

    @Test
    fun homeTabsListTheVisibleStationsOfTheRequestedCountryInOrder() {
        val home = ApiClient2.requestHomeTabsAsync("radios_gb", "IE", "en", "device-1", "top")
            .get(10, TimeUnit.SECONDS)

        val stations = home.tabs.first { it.key == "stations" }.tabItems.map { it.radioId }
        assertEquals(listOf(7L), stations)
        assertEquals(3, home.tabs.first { it.key == "podcasts" }.tabItems.size)
    }

    @Test
    fun searchFindsStationsAndPodcastsByText() {
        val result = ApiClient2.searchAsync("radios_gb", "rock", "GB", "en", "device-1")
            .get(10, TimeUnit.SECONDS)

        assertEquals(listOf("radio:Northern Rock FM", "podcast:Rock Archive"),
            result.searchResults!!.map { it.type + ":" + it.name })
    }

    @Test
    fun podcastEpisodesPointAtTheServersAudio() {
        val episodes = ApiClient2.fetchPodcastEpisodes(101L)!!

        assertEquals(listOf("Monday briefing", "Tuesday briefing"), episodes.map { it.title })
        assertTrue(episodes[0].mediaUrl!!.startsWith(server.baseUrl() + "audio/"))
    }

    @Test
    fun anUnknownPodcastGivesNull() {
        assertNull(ApiClient2.fetchPodcastInfo(999L))
        assertEquals("Clyde Classics", ApiClient2.fetchPodcastInfo(102L)!!.artistName)
    }
}
