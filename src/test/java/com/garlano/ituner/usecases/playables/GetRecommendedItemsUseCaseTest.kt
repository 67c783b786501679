package com.garlano.ituner.usecases.playables

import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetRecommendedItemsUseCaseTest {

    private fun radio(id: Long) = APIResponse.HomeTabItem().apply { radioId = id }

    @Test
    fun aRadioListTabGivesItsKnownStationsAndPodcastsUpToTheLimitAndNoSuchTabGivesNull() {
        val app = AppApplication.currentInstance()
        // A content API that cannot be reached: the tabs come from what is stored
        val server = LocalContentServer(0).start()
        pointContentApiAt(app, server.baseUrl(), app.moshi)
        server.stop()
        val tabs = app.homeTabsRepository
        val useCase = GetRecommendedItemsUseCase(tabs, CountryContentRepository())

        tabs.refreshHomeTabs(null, true)
        assertNull(runBlocking { useCase(5) })

        tabs.saveTabs(listOf(APIResponse.HomeTab().apply {
            key = "RADIO_LIST_1"
            name = "Top stations"
            tabItems = listOf(radio(2L), radio(999L), APIResponse.HomeTabItem().apply {
                podcast = APIResponse.APIPodcast().apply { id = 101L; name = "Morning Briefing"; artistName = "Thames Talk" }
            })
        }))
        tabs.refreshHomeTabs(null, true)

        val items = runBlocking { useCase(5) }!!
        assertEquals(2L, (items[0] as Radio).id)
        assertEquals("Thames Talk", (items[1] as Podcast).artist)
        assertEquals(2, items.size)
        assertEquals(1, runBlocking { useCase(1) }!!.size)
    }
}
