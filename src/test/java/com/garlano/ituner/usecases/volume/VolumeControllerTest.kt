/*
 * Checks that VolumeController.fadeTo stores exactly one volume event, with the target volume as
 * its end volume, in the application's database.
 */
package com.garlano.ituner.usecases.volume

import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporterImpl
import com.garlano.mytuner.dataprovider.db.objects.VolumeEventQueries
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VolumeControllerTest {

    @Test
    fun aVolumeChangeIsStoredInTheContentDatabase() {
        val session = AppApplication.getInstance().getDatabase()
        // The table is cleared first, so the count below sees only the event from this fade.
        VolumeEventQueries.clear(session)

        runBlocking { VolumeController(CrashReporterImpl).fadeTo(0.25f) }

        val events = VolumeEventQueries.loadAll(session)
        assertEquals(1, events.size)
        // A delta of 0 requires the stored float to equal 0.25 exactly.
        assertEquals(0.25f, events.single().endVolume, 0f)
    }
}
