/*
 * Checks that VolumeObserver, when onChange is called, reads the music stream volume and reports
 * it to its listener as a fraction of the maximum, together with whether it went up. Calls where
 * the volume is unchanged are not reported. The test calls onChange directly after each volume
 * change rather than waiting for a system notification.
 */
package com.garlano.ituner.media.service2.dependencies

import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.garlano.ituner.media.service2.dependencies.volume.VolumeObserver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VolumeObserverTest {

    @Test
    fun onlyRealVolumeChangesAreReportedWithTheirDirection() {
        val app = RuntimeEnvironment.getApplication()
        val audio = app.getSystemService(AudioManager::class.java)
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // The volume is set to half before the observer is built, so the first onChange sees no
        // change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0)
        val changes = mutableListOf<Pair<Float, Boolean>>()
        val observer = VolumeObserver(Handler(Looper.getMainLooper()), app, VolumeObserver.VolumeChangeListener { volume, increased ->
            changes += volume to increased
        })

        observer.onChange(false)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0)
        observer.onChange(false)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
        observer.onChange(false)

        // Worked trace: half to half reports nothing, half to max reports 1f and true, max to 0
        // reports 0f and false.
        assertEquals(listOf(1f to true, 0f to false), changes)
    }
}
