package com.garlano.ituner.usecases.playables

import com.garlano.ituner.AppApplication
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetRemoteTopStationsUseCaseTest {

    private lateinit var server: LocalContentServer
    private lateinit var useCase: GetRemoteTopStationsUseCase

    @Before
    fun setUp() {
        server = LocalContentServer(0).start()
        val app = AppApplication.currentInstance()
        pointContentApiAt(app, server.baseUrl(), app.moshi)
        CountryPreferences.saveCountryCode("ie")
        CountryPreferences.saveLanguage("en")
        app.homeTabsRepository.refreshHomeTabs(null, false)
        useCase = GetRemoteTopStationsUseCase(app.homeTabsRepository, CountryContentRepository())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun withoutACountryTopTabTheCountrysTopStationsAreGiven() {
        assertEquals(listOf("Liffey Radio"), runBlocking { useCase(5) }.map { (it as Radio).name })
    }

    @Test
    fun aTabGivesItsStationsFromTheDatabaseAndItsPodcastsFromTheTabUpToTheLimit() {
        assertEquals(listOf(7L), runBlocking { useCase.loadCustomPlayables("stations", 5) }.map { (it as Radio).id })
        val podcasts = runBlocking { useCase.loadCustomPlayables("podcasts", 2) }.map { it as Podcast }
        assertEquals(listOf(101L, 102L), podcasts.map { it.id })
        assertEquals("Thames Talk", podcasts[0].artist)
        assertEquals(emptyList<Any>(), runBlocking { useCase.loadCustomPlayables("NO_SUCH_TAB", 5) })
    }
}
