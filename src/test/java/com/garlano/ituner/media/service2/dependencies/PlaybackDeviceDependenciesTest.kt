/*
 * Tests two Android-backed playback helpers with Robolectric shadows. For AudioFocusManagerImpl,
 * requestFocus returns whether focus was granted, and the test takes the listener it registered
 * from the shadow AudioManager's last request. Calling that listener directly stands in for the
 * system and checks how each focus change is passed to the OnFocusListener. For DeviceLocksImpl,
 * repeated acquire or release calls must leave the wake lock held once and released once.
 */
package com.garlano.ituner.media.service2.dependencies

import android.content.Context
import android.media.AudioManager
import android.net.wifi.WifiManager
import com.garlano.ituner.media.service2.dependencies.android.DeviceLocksImpl
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManager
import com.garlano.ituner.media.service2.dependencies.audiofocus.AudioFocusManagerImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class PlaybackDeviceDependenciesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun everyFocusLossPausesAndGainResumes() {
        // The shadow records each focus request and abandon, which the test reads back below.
        val audio = shadowOf(context.getSystemService(AudioManager::class.java))
        val events = mutableListOf<String>()
        val focus = AudioFocusManagerImpl(context)

        val granted = focus.requestFocus(object : AudioFocusManager.OnFocusListener {
            override fun onFocusGained() { events += "gained" }
            override fun onFocusLost() { events += "lost" }
        })

        assertTrue(granted)
        // This is the listener from the most recent focus request, so calling it acts like the
        // system changing focus.
        val listener = audio.lastAudioFocusRequest.listener
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        // Five changes give four events. All three kinds of loss, ducking included, count as
        // "lost". AUDIOFOCUS_GAIN_TRANSIENT adds nothing, and only AUDIOFOCUS_GAIN adds "gained".
        assertEquals(listOf("lost", "lost", "lost", "gained"), events)

        focus.abandonFocus()
        // abandonFocus must hand a request back to AudioManager, or this stays null.
        assertNotNull(audio.lastAbandonedAudioFocusRequest)
    }

    @Test
    fun deniedFocusIsReported() {
        // Makes the next focus request fail, so requestFocus must report false.
        shadowOf(context.getSystemService(AudioManager::class.java))
            .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)

        val granted = AudioFocusManagerImpl(context).requestFocus(object : AudioFocusManager.OnFocusListener {
            override fun onFocusGained() {}
            override fun onFocusLost() {}
        })

        assertFalse(granted)
    }

    @Test
    fun locksAreTakenAndReleasedOnce() {
        val locks = DeviceLocksImpl(context)
        // This is read right after construction and before acquire, so the wake lock must already
        // exist once DeviceLocksImpl is built.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()

        locks.acquire()
        // A second acquire must not add a hold, because one release below already leaves the lock
        // unheld.
        locks.acquire()
        assertTrue(wakeLock.isHeld)

        locks.release()
        assertFalse(wakeLock.isHeld)
        // Releasing an already released lock leaves it unheld and does not throw.
        locks.release()
        assertFalse(wakeLock.isHeld)
    }
}
