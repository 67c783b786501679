/*
 * Checks that UnavailableSoundImpl plays a sound through MediaPlayer and calls the playWarning
 * callback once, only when playback reaches its end. setUp installs a media info provider that
 * records every data source a player opens and gives each one a 1000 ms duration. This lets the
 * test count the sources and finish playback by idling the main looper. tearDown resets the static
 * shadow state so the provider does not carry over to other tests.
 */
package com.garlano.ituner.media.service2.dependencies

import com.garlano.ituner.media.service2.dependencies.unavailable.UnavailableSoundImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UnavailableSoundTest {

    private val sources = mutableListOf<DataSource>()

    @Before
    fun setUp() {
        // MediaInfo(1_000, 0) means a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { source ->
            sources += source
            ShadowMediaPlayer.MediaInfo(1_000, 0)
        }
    }

    @After
    fun tearDown() = ShadowMediaPlayer.resetStaticState()

    @Test
    fun warningPlaysTheBundledSoundToItsEnd() {
        val sound = UnavailableSoundImpl(RuntimeEnvironment.getApplication())
        var completed = 0

        sound.playWarning { completed++ }
        // One warning opens exactly one data source.
        assertEquals(1, sources.size)

        // Two seconds of looper time covers the 1000 ms duration, so completion fires exactly
        // once.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(1, completed)

        sound.release()
    }

    @Test
    fun stoppedWarningNeverCompletes() {
        val sound = UnavailableSoundImpl(RuntimeEnvironment.getApplication())
        var completed = false

        sound.playWarning { completed = true }
        // Stopping before the looper runs means the full two seconds pass without the callback.
        sound.stopWarning()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)

        assertTrue(!completed)
        sound.release()
    }
}
