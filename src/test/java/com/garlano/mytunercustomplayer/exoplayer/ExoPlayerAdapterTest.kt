/*
 * Plays a local WAV station through ExoPlayerAdapter under Robolectric, recording each playback
 * callback as a string in events and the latest metadata title in title. Each test calls
 * setDataSource and then prepare, and polls with runUntil because the callbacks arrive after
 * prepare returns. The tests cover a prepared stream with an ICY title, pause and reset, a missing
 * file reported as an error tagged LOCAL with no prepared event, and the equalizer preset
 * following the player. tearDown releases the adapter before closing the server.
 */
package com.garlano.mytunercustomplayer.exoplayer

import com.garlano.testing.runUntil
import org.robolectric.RuntimeEnvironment
import com.garlano.mytunercustomplayer.AudioPlayer
import com.garlano.mytunercustomplayer.equalizer.AndroidEqualizer
import com.garlano.testing.LocalStreamServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExoPlayerAdapterTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own server, events list
     * and adapter.
     */
    private val server = LocalStreamServer()
    private val events = mutableListOf<String>()
    private var title: String? = null

    private val equalizer = AndroidEqualizer()
    private val adapter = ExoPlayerAdapter(RuntimeEnvironment.getApplication(), equalizer, true).apply {
        setPlaybackCallback(object : AudioPlayer.PlaybackCallback {
            override fun onPrepared() { events += "prepared" }
            override fun onBufferingChanged(isBuffering: Boolean) { events += "buffering=$isBuffering" }
            override fun onCompletion() { events += "completion" }
            // Only the player tag is recorded, so assertions match "error:" followed by the tag.
            override fun onError(playerTag: String, type: Int, code: Int) { events += "error:$playerTag" }
            override fun onSeekCompleted() { events += "seek" }
            override fun onResume() { events += "resume" }
        })
        setMetadataCallback(object : AudioPlayer.MetadataCallback {
            // The qualified this is needed because the parameter named title shadows the field.
            override fun onMetadataChanged(title: String) { this@ExoPlayerAdapterTest.title = title }
        })
    }

    @After
    fun tearDown() {
        adapter.release()
        server.close()
    }

    @Test
    fun playsLocalStationAndReadsIcyTitle() {
        adapter.setDataSource(server.stationUrl, null, null, null)
        adapter.prepare(true, -1)

        // Waits for both events, since the title can arrive after prepared.
        runUntil { "prepared" in events && title != null }

        // The first event that is either prepared or an error must be prepared, so an early error
        // fails the test even if prepared followed it.
        assertEquals("prepared", events.first { it == "prepared" || it.startsWith("error") })
        assertTrue("$events", adapter.isPlaying())
        assertEquals("Local Artist - Local Song", title)
        assertEquals(title, adapter.getCurrentTitle())
    }

    @Test
    fun pauseAndResetStopPlaying() {
        adapter.setDataSource(server.stationUrl, null, null, null)
        adapter.prepare(true, -1)
        runUntil { "prepared" in events }

        adapter.pause()
        assertFalse(adapter.isPlaying())

        adapter.reset()
        // reset leaves the current title as an empty string, not null.
        assertEquals("", adapter.getCurrentTitle())
        assertFalse(adapter.isPlaying())
    }

    @Test
    fun unreachableStreamReportsLocalError() {
        // The same server is asked for a file it does not serve.
        val url = server.stationUrl.replace("station.wav", "missing.wav")
        adapter.setDataSource(url, null, null, null)
        adapter.prepare(true, -1)

        runUntil { events.any { it.startsWith("error") } }

        assertTrue("$events", events.contains("error:LOCAL"))
        assertFalse(events.contains("prepared"))
    }

    @Test
    fun equalizerPresetFollowsThePlayerSession() {
        adapter.setDataSource(server.stationUrl, null, null, null)
        adapter.prepare(true, -1)
        runUntil { "prepared" in events }

        // Preset 2 turns the equalizer on with 2 as its current preset.
        adapter.setEqualizerBandLevel(2)
        val eq = equalizer.equalizer!!
        assertTrue(eq.enabled)
        assertEquals(2.toShort(), eq.currentPreset)

        // -1 turns it off but keeps the same Equalizer object, which the identity check below
        // confirms.
        adapter.setEqualizerBandLevel(-1)
        assertFalse(eq.enabled)
        assertTrue(equalizer.equalizer === eq)
    }
}
