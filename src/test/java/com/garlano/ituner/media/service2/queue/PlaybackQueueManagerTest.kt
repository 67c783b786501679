/*
 * Checks PlaybackQueueManager, a cursor over a list of media ids. Without looping, skipToNext and
 * skipToPrevious stop at the ends and return the end item again. With loopQueue set, they wrap
 * around in both directions. A start position past the end falls back to the first item, and an
 * empty queue gives null and no next or previous.
 */
package com.garlano.ituner.media.service2.queue

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId.PodcastEpisodeId
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId.RadioId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PlaybackQueueManagerTest {

    private val stations = listOf(RadioId(1), RadioId(2), RadioId(3))

    @Test
    fun stationListStopsAtItsEnds() {
        val queue = PlaybackQueueManager()
        // Starting at index 1 means the current item is RadioId(2).
        queue.setQueue(stations, startPosition = 1)

        assertEquals(RadioId(3), queue.skipToNext())
        assertFalse(queue.hasNext)
        // At the last item, skipToNext stays there and returns that item again.
        assertEquals(RadioId(3), queue.skipToNext())
        assertEquals(RadioId(2), queue.skipToPrevious())
        assertEquals(RadioId(1), queue.skipToPrevious())
        assertFalse(queue.hasPrevious)
        assertEquals(RadioId(1), queue.skipToPrevious())
    }

    @Test
    fun loopedQueueWrapsBothWays() {
        val queue = PlaybackQueueManager()
        // Starting on the last item, looping makes hasNext true; next wraps to the first item and
        // previous wraps back to the last.
        queue.setQueue(stations, startPosition = 2, loopQueue = true)

        assertTrue(queue.hasNext)
        assertEquals(RadioId(1), queue.skipToNext())
        assertEquals(RadioId(3), queue.skipToPrevious())
    }

    @Test
    fun emptyQueueHasNothingToPlay() {
        val queue = PlaybackQueueManager()
        // Position 9 lies outside the two items, and the current playable becomes the first item.
        queue.setQueue(listOf(PodcastEpisodeId(7, 3), PodcastEpisodeId(8, 3)), startPosition = 9)
        assertEquals(PodcastEpisodeId(7, 3), queue.getCurrentPlayable())

        queue.setQueue(emptyList())

        assertNull(queue.getCurrentPlayable())
        assertNull(queue.skipToNext())
        assertFalse(queue.hasNext || queue.hasPrevious)
    }
}
