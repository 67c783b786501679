/*
 * Runs PlaylistLoader.parsePlaylist over content fetched through a Transport, both from
 * LocalContentServer and from files written into a TemporaryFolder. The helper load picks a
 * Transport from the URL's protocol, sets its url, connects, and passes the content stream and the
 * location to the parser. It closes the transport in finally, whether parsing returns or throws.
 * The tests compare entries by their "uri" and "title" fields, covering PLS, M3U with EXTINF and
 * relative paths, ASX, SMIL and RSS. They also cover the case where an empty list or an M3U8 file
 * becomes a single entry holding its own location.
 */
package com.garlano.player

import com.garlano.player.playlist.Playlist
import com.garlano.player.transport.Transport
import com.garlano.player.transport.TransportFactory
import com.garlano.player.utils.PlaylistLoader
import com.tordato.localserver.LocalContentServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PlaylistLoaderTest {

    /**
     * The get: target puts the annotation on the getter, which JUnit needs to find a rule declared
     * as a Kotlin property.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private fun load(location: String): Playlist {
        val transport: Transport = TransportFactory.create(URL(location).protocol)
        try {
            transport.url = URL(location)
            transport.connect()
            // The location goes to the parser with the stream, and the test below shows relative
            // entries are resolved against it.
            return PlaylistLoader.parsePlaylist(location, transport.contentStream)
        } finally {
            Transport.close(transport)
        }
    }

    /**
     * Returns the file's URI string, so load picks the transport for the file protocol.
     */
    private fun file(name: String, text: String): String =
        File(folder.root, name).apply { writeText(text) }.toURI().toString()

    private fun Playlist.uris() = playlistEntries.map { it.get("uri") }

    @Test
    fun aStationsPlsFromTheServerGivesItsAudioStream() {
        val server = LocalContentServer(0).start()
        try {
            // Fetched directly, the WAV is not flagged as playlist content, unlike the pls and m3u
            // below.
            val audio = TransportFactory.create("http").apply { url = URL(server.baseUrl() + "audio/2.wav"); connect() }
            assertEquals(false, audio.isPlaylistContent)
            Transport.close(audio)
            val pls = load(server.baseUrl() + "streams/2.pls")
            val m3u = load(server.baseUrl() + "streams/2.m3u")

            assertEquals(listOf(server.baseUrl() + "audio/2.wav"), pls.uris())
            assertEquals("Capital Pop Hits", pls.playlistEntries[0].get("title"))
            // The pls and the m3u of the same station give the same stream URIs.
            assertEquals(pls.uris(), m3u.uris())
            assertEquals("1", m3u.playlistEntries[0].get("playable"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun m3uTakesTitlesFromExtinfAndResolvesRelativeEntries() {
        // The comment line and the blank line produce no entries, and b.mp3 is relative to the
        // list's folder.
        val location = file("list.m3u", "#EXTM3U\n#EXTINF:-1,First\nhttp://127.0.0.1/a.mp3\n# note\n\nb.mp3\n")
        val playlist = load(location)

        assertEquals(listOf("http://127.0.0.1/a.mp3", File(folder.root, "b.mp3").toURI().toString()), playlist.uris())
        assertEquals("First", playlist.playlistEntries[0].get("title"))
        // b.mp3 has no EXTINF line before it, so its entry has no title.
        assertEquals(null, playlist.playlistEntries[1].get("title"))
    }

    @Test
    fun plsEntriesFollowTheirNumbers() {
        // File2 comes before File1 in the text, but the entries follow their numbers.
        val location = file("list.pls",
            "[playlist]\nFile2=http://127.0.0.1/two.mp3\nFile1=http://127.0.0.1/one.mp3\nTitle1=One\nNumberOfEntries=2\n")

        assertEquals(listOf("http://127.0.0.1/one.mp3", "http://127.0.0.1/two.mp3"), load(location).uris())
    }

    @Test
    fun asxAndSmilAndRssAreReadFromTheirElements() {
        val asx = file("list.asx", "<ASX version=\"3.0\"><ENTRY><TITLE>Live</TITLE><REF HREF=\"http://127.0.0.1/live\"/></ENTRY></ASX>")
        val smil = file("list.smil", "<smil><body><seq><audio src=\"http://127.0.0.1/s.mp3\"/></seq></body></smil>")
        val rss = file("feed.rss", "<rss><channel><item><title>Ep</title><enclosure url=\"http://127.0.0.1/ep.mp3\"/></item></channel></rss>")

        assertEquals(listOf("http://127.0.0.1/live"), load(asx).uris())
        assertEquals("Live", load(asx).playlistEntries[0].get("title"))
        assertEquals(listOf("http://127.0.0.1/s.mp3"), load(smil).uris())
        assertEquals(listOf("http://127.0.0.1/ep.mp3"), load(rss).uris())
    }

    @Test
    fun aFileNoParserReadsOrAnM3u8BecomesItsOwnEntry() {
        val empty = file("empty.pls", "[playlist]\nNumberOfEntries=0\n")
        val hls = file("live.m3u8", "#EXTM3U\n#EXT-X-VERSION:3\nchunk1.ts\n")

        // A pls declaring zero entries yields one entry whose uri is the file's own location.
        assertEquals(listOf(empty), load(empty).uris())
        // The m3u8 is not split into its chunks; the whole file is one entry pointing at itself.
        assertEquals(listOf(hls), load(hls).uris())
    }
}
