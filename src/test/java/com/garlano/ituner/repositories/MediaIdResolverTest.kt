package com.garlano.ituner.repositories

import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.session.mapping.MediaId
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaIdResolverTest {

    private lateinit var server: LocalContentServer

    @Before
    fun setUp() {
        server = LocalContentServer(0).start()
        val app = AppApplication.getInstance()
        pointContentApiAt(app, server.baseUrl(), app.moshi)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aRadioIdResolvesToTheStationAndItsFavoriteState() {
        val resolver = MediaIdResolver()
        val id = MediaId.parse("Radio:2")!!

        val radio = resolver.resolve(id) as Radio
        assertEquals("Capital Pop Hits", radio.name)
        assertFalse(resolver.isFavorite(id))
        UserDataRepository().setSelected(radio, true)
        assertTrue(resolver.isFavorite(id))

        assertNull(resolver.resolve(MediaId.parse("Radio:999")))
        assertFalse(resolver.isFavorite(MediaId.parse("Radio:999")!!))
    }

    @Test
    fun aLoadedEpisodeResolvesAndIsAFavoriteWithItsPodcast() {
        val resolver = MediaIdResolver()
        val id = MediaId.parse("PodcastEpisode:1002/Podcast:101")!!

        PodcastRepository.getEpisodes(101L, true)
        val episode = resolver.resolve(id) as PodcastEpisode
        assertEquals("Tuesday briefing", episode.title)

        assertFalse(resolver.isFavorite(id))
        UserDataRepository().setSelected(PodcastRepository.getPodcast(101L)!!, true)
        assertTrue(resolver.isFavorite(id))
    }
}
