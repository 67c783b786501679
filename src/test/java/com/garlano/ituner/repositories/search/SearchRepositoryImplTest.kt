package com.garlano.ituner.repositories.search

import com.garlano.ituner.preference.CountryPreferences
import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchRepositoryImplTest {

    private lateinit var server: LocalContentServer

    @Before
    fun setUp() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
        CountryPreferences.saveCountryCode("gb")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun searchingFindsTheCountrysStationsThroughTheContentApi() {
        // "FM" is dropped from the text before it is sent
        assertEquals(listOf(3L), SearchRepositoryImpl.search("Rock FM").stations)
        assertEquals(listOf("Valley Voices"), SearchRepositoryImpl.searchSingle("Valley").map { it.title })
    }
}
