/*
 * Batches volume changes into stored events on the default dispatcher. Each fadeTo call cancels
 * the save job started by the previous call and extends the change that is still unsaved, or
 * starts a new one. It then launches a child job that writes that change to the database. Because
 * withContext waits for its children, a fadeTo call returns only after its own save has run or
 * been cancelled.
 */
package com.garlano.ituner.usecases.volume

import com.garlano.ituner.AppApplication
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.mytuner.dataprovider.db.objects.VolumeEventQueries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// File: VolumeController.kt
class VolumeController(
    private val crashReporter: CrashReporter
) {

    private var fadeJob: Job? = null
    /**
     * Holds the change that has not been written yet. It survives a cancelled save so the next
     * call can merge into it and keep the first call's start date and volume.
     */
    private var pendingChange: VolumeChange? = null

    suspend fun fadeTo(targetVolume: Float) {
        withContext(Dispatchers.Default) {
            fadeJob?.cancel("Callback invoked")

            // Example: fadeTo(0.2) and then fadeTo(0.5) before the first job runs yields one row
            // with a start of 0.2 and an end of 0.5.
            val change = pendingChange?.copy(endVolume = targetVolume)
                ?: VolumeChange.create(targetVolume)

            pendingChange = change
            fadeJob = launch {
                // A job cancelled by a later call stops here before it clears pendingChange, which
                // leaves the change available for merging.
                ensureActive()
                pendingChange = null
                saveVolumeChange(change)
            }
        }
    }
    private fun saveVolumeChange(change: VolumeChange) {
        try {
            VolumeEventQueries.insert(
                AppApplication.getInstance().getDatabase(),
                change.startDate,
                change.startVolume,
                change.endVolume
            )
        } catch (t: Throwable) {
            // Insert failures are reported rather than rethrown, so the save job still completes
            // normally.
            crashReporter.logException(t)
        }
    }
}
