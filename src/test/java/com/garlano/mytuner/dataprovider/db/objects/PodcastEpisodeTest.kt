/*
 * Builds PodcastEpisode from an APIPodcastEpisode and checks its media id, artwork URL, on-demand
 * flag and single stream. It then checks that an empty API object with no artwork gives empty
 * strings for the title and image.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcastEpisode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PodcastEpisodeTest {

    @Test
    fun anEpisodeIsAnOnDemandPlayableOfItsMediaUrl() {
        val api = APIPodcastEpisode().apply {
            id = 1001L
            title = "Monday briefing"
            parsedDateSeconds = 0L
            mediaUrl = "http://127.0.0.1/episodes/1001.mp3"
        }
        val episode = PodcastEpisode(api, 101L, "http://127.0.0.1/art/100x100b.jpg")
        // The media id joins the episode id and the podcast id.
        assertEquals("PodcastEpisode:1001/Podcast:101", episode.mediaID)
        // The 100x100b part of the artwork URL becomes 400x400b.
        assertEquals("http://127.0.0.1/art/400x400b.jpg", episode.imageURL)
        assertTrue(episode.isOnDemand)
        val queue = episode.streams.single()
        // The single stream's next URL is the episode's media URL, unchanged.
        assertEquals("http://127.0.0.1/episodes/1001.mp3", queue.nextUrl()!!.singleURL)
        // No title or media URL: empty strings, no artwork: empty image
        val bare = PodcastEpisode(APIPodcastEpisode(), 101L, null)
        assertEquals("", bare.title)
        assertEquals("", bare.imageURL)
    }
}
