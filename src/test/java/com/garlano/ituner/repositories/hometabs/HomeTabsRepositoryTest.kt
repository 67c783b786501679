package com.garlano.ituner.repositories.hometabs

import com.garlano.ituner.AppApplication
import com.garlano.ituner.preference.CountryPreferences
import com.garlano.testing.pointContentApiAt
import com.squareup.moshi.Moshi
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HomeTabsRepositoryTest {

    private lateinit var server: LocalContentServer

    @Before
    fun setUp() {
        server = LocalContentServer(0).start()
        val context = RuntimeEnvironment.getApplication()
        pointContentApiAt(context, server.baseUrl())
        CountryPreferences.saveCountryCode("IE")
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun homeTabsComeFromTheContentApiAndAreKeptForTheNextStart() {
        CountryPreferences.saveLanguage("en")
        val app = AppApplication.currentInstance()

        val remote = app.homeTabsRepository.refreshHomeTabs(null, false)

        assertEquals(HomeTabsLoadResult.Source.REMOTE, remote.source)
        assertEquals(listOf("stations", "podcasts", "NORVINIA", "NEAR_ME"), remote.tabs.map { it.key })
        assertEquals(listOf<HomeTabItemData>(HomeTabItemData.RadioData(7L)), remote.tabs[0].items)

        server.stop()
        val nextStart = HomeTabsRepository(app, Moshi.Builder().build()).refreshHomeTabs(null, false)

        assertEquals(HomeTabsLoadResult.Source.FALLBACK_CACHED, nextStart.source)
        assertEquals(remote.tabs[0], nextStart.tabs[0])
        assertEquals(3, nextStart.tabs[1].items.size)
    }

    @Test
    fun withNoDeviceTokenAndNothingStoredTheBuiltInTabsAreUsed() {
        val result = AppApplication.currentInstance().homeTabsRepository.refreshHomeTabs(null, true)

        assertEquals(HomeTabsLoadResult.Source.FALLBACK_STATIC, result.source)
        assertEquals(listOf("RECENTS", "FAVORITES", "REGIONAL_APP_COUNTRY_TOP", "NEAR_ME"), result.tabs.map { it.type })
    }
}
