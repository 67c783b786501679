/*
 * Checks under Robolectric that BackgroundService, once started, uploads samples that an earlier
 * run left in its queue file. The preferences, the location permission and the queue file are all
 * set up before the service is built, so they are in place when it starts. The check then polls a
 * local backend until a new request reaches /v1/samples, and confirms that the body names every
 * queued sample and that the in-memory buffer is empty.
 */
package com.calbevan.background_service_plugin

import android.Manifest
import android.content.Intent
import com.calbevan.background_service_plugin.data.ConnectivityStatus
import com.calbevan.background_service_plugin.data.Location
import com.calbevan.background_service_plugin.data.Sample
import com.calbevan.background_service_plugin.repositories.SampleBuffer
import com.calbevan.celldata.model.CellularData
import com.garlano.testing.runUntil
import com.ixdatra.DataBackendFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackgroundServiceUploadTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theServiceUploadsTheSamplesQueuedByAnEarlierRun() {
        val backend = DataBackendFixture.server
        // commit() writes synchronously, so the upload URL is already stored when the service is
        // created below.
        app.getSharedPreferences("bg_service_prefs", 0).edit()
            .putString("samples_url", backend.baseUrl() + "v1/samples").commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Five samples left on disk by an earlier run of the service (the smallest batch it sends).
        val queued = (1..5).map { sample("queued-$it") }
        SampleBuffer.enqueueAll(queued)
        // Writes the buffered samples to samples_queue.json in the app's files directory, which is
        // where the service looks for the earlier run's queue.
        SampleBuffer.save(File(app.filesDir, "samples_queue.json").absolutePath)
        // The backend fixture is shared, so the number of uploads already received is recorded and
        // the wait below needs a request beyond it.
        val uploads = backend.received("/v1/samples").size

        val intent = Intent(app, BackgroundService::class.java).putExtra("src_provider_name", "radios")
            .putExtra("extra_foreground", false)
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        val controller = Robolectric.buildService(BackgroundService::class.java, intent).create().startCommand(0, 1)
        try {
            // Polls until one more request has reached /v1/samples than before the service
            // started.
            runUntil { backend.received("/v1/samples").size > uploads }
            val body = backend.received("/v1/samples").last()
            // Each queued id must appear as a quoted string in the last upload body, so a partial
            // batch fails the check.
            assertTrue(queued.all { body.contains("\"${it.id}\"") })
            assertEquals(0, SampleBuffer.size())
        } finally {
            // The service is destroyed in finally, so it is torn down even when an assertion or
            // the wait fails.
            controller.destroy()
        }
    }

    /**
     * Only the id differs between samples; location, cell data and timestamps are fixed.
     */
    private fun sample(id: String) = Sample(
        id = id,
        locationInfo = Location(latitude = 51.5, longitude = -0.12, accuracy = 5.0, speed = 0.0, bearing = 0.0, timestamp = 1L),
        cellInfo = CellularData("s", "15", "robolectric", 1L, null, emptyList(), -1, 0L, "radios"),
        appVersion = "1.0",
        connectivityStatus = ConnectivityStatus.wifi,
        initTimeService = 1L,
    )
}
