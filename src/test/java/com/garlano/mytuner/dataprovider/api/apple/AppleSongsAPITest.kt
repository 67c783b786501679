package com.garlano.mytuner.dataprovider.api.apple

import com.garlano.testing.pointContentApiAt
import com.tordato.localserver.LocalContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppleSongsAPITest {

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
    fun aStreamTitleFindsTheSongWhoseArtistAndTitleHoldAllItsWords() {
        val song = AppleSongsAPI.searchSong("River Singers - By the Liffey", "ie")!!

        assertEquals("River Singers", song.artist)
        assertEquals("By the Liffey", song.trackName)
        assertEquals("ie", song.countryCode)
        assertEquals(server.baseUrl() + "audio/${song.trackId}.wav", song.previewUrl)
        // Puerto Rico is searched in the US store, and the song carries that code.
        assertEquals("us", AppleSongsAPI.searchSong("summer song", "PR")!!.countryCode)
    }

    @Test
    fun aTitleWithAWordNoSongHasOrAnEmptyTitleFindsNothing() {
        assertNull(AppleSongsAPI.searchSong("The Local Band - Winter Song", "gb"))
        assertNull(AppleSongsAPI.searchSong("", "gb"))
    }
}
