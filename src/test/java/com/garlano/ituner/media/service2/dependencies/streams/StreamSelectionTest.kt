/*
 * Checks StreamSelectorImpl with PlaylistStreamParser. prepare2 takes a list of StreamQueue, and
 * each loadNextStream2 call returns the next playable stream with the queue that owns it, or Error
 * once every queue is used up. Progress is reported to a SelectionListener along the way. A .pls
 * file served by LocalContentServer is fetched and resolved to the audio URL inside it, a direct
 * URL is passed through, a queue with a null URL is skipped, and loading before prepare2 throws.
 * The last test calls the parser's URL helpers directly.
 */
package com.garlano.ituner.media.service2.dependencies.streams

import com.garlano.ituner.media.service2.dependencies.streams.parser.PlaylistStreamParser
import com.garlano.mytuner.dataprovider.db.objects.StreamQueue
import com.garlano.mytuner.dataprovider.db.objects.URLWrapper
import com.tordato.localserver.LocalContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamSelectionTest {

    /**
     * Logs each listener call as a string, tagged with the queue's position, so the order of calls
     * can be compared as one list.
     */
    private class Events : StreamSelector.SelectionListener {
        val log = ArrayList<String>()
        override fun onSelectionStarted() { log.add("started") }
        override fun onPlaylistSelected(playlistEntity: StreamQueue) { log.add("selected ${playlistEntity.getPosition()}") }
        override fun onPlaylistExhausted(playlistEntity: StreamQueue) { log.add("exhausted ${playlistEntity.getPosition()}") }
    }

    @Test
    fun aStationsPlsFromTheServerResolvesToItsAudioStream() {
        val server = LocalContentServer(0).start()
        try {
            // The first constructor argument is what getPosition returns, as the "selected 1" and
            // "selected 2" log entries in the next test show.
            val queue = StreamQueue(1, URLWrapper(server.baseUrl() + "streams/2.pls"))
            val selector = StreamSelectorImpl(PlaylistStreamParser)
            selector.prepare2(listOf(queue))

            val result = selector.loadNextStream2(Events()) as StreamSelector.SelectionResult.Success

            // The served .pls points at audio/2.wav on the same server, and that URL is returned
            // instead of the playlist URL.
            assertEquals(server.baseUrl() + "audio/2.wav", result.selectedStream)
            assertSame(queue, result.owner)
        } finally {
            server.stop()
        }
    }

    @Test
    fun directStreamsPassUnparsedAndEmptyQueuesAreSkippedUntilAllRunOut() {
        val empty = StreamQueue(1, URLWrapper(null))
        // This URL has no playlist extension, so it is returned as is rather than fetched.
        val direct = StreamQueue(2, URLWrapper("http://127.0.0.1:9/live.mp3"))
        val selector = StreamSelectorImpl(PlaylistStreamParser)
        val events = Events()
        selector.prepare2(listOf(empty, direct))

        val first = selector.loadNextStream2(events) as StreamSelector.SelectionResult.Success
        // The only playable queue was used by the first call, so this call has nothing left.
        val second = selector.loadNextStream2(events)

        assertEquals("http://127.0.0.1:9/live.mp3", first.selectedStream)
        assertSame(direct, first.owner)
        assertEquals(StreamSelector.SelectionResult.Error, second)
        // Worked trace: "started" is logged once across both calls. Queue 1 is selected and then
        // exhausted because its URL is null, and queue 2 is selected and returned. The second call
        // exhausts queue 2 and returns Error.
        assertEquals(listOf("started", "selected 1", "exhausted 1", "selected 2", "exhausted 2"), events.log)
    }

    /**
     * Any RuntimeException or subclass of it satisfies the expectation.
     */
    @Test(expected = RuntimeException::class)
    fun loadingBeforePrepareFails() {
        StreamSelectorImpl(PlaylistStreamParser).loadNextStream2(Events())
    }

    @Test
    fun onlyPlaylistExtensionsAreFetchedAndMmsBecomesHttp() {
        assertEquals(true, PlaylistStreamParser.isPlaylistUrl("http://127.0.0.1/a/list.m3u"))
        assertEquals(false, PlaylistStreamParser.isPlaylistUrl("http://127.0.0.1/a/live.mp3"))
        // The scheme is matched without regard to case, so "MMS" becomes "http", and the result is
        // a list.
        assertEquals(listOf("http://127.0.0.1/x"), PlaylistStreamParser.convertMmsToHttp("MMS://127.0.0.1/x"))
    }
}
