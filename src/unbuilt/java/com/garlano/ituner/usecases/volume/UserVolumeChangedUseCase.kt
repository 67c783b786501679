/*
 * Saves the user's volume with VolumeStore from a job that each call launches, after cancelling
 * the job from the call before. The volumeJob and lastVolume fields are shared across calls. A
 * save error is passed to the crash reporter and is not rethrown.
 */
package com.garlano.ituner.usecases.volume

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.dependencies.crashreporter.CrashReporter
import com.garlano.mytuner.dataprovider.db.objects.VolumeStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserVolumeChangedUseCase(
    private val crashReporter: CrashReporter
) {
    private var volumeJob: Job? = null
    private var lastVolume: VolumeState? = null

    suspend operator fun invoke(normalizedVolume: Float) {
        // withContext waits for the child job it launches, so invoke returns only after that save
        // finishes; only an overlapping call can cancel it.
        withContext(Dispatchers.b()) {
            // Cancel any pending save before scheduling a new one
            volumeJob?.cancel("Callback invoked")
            // While no save has started, copy keeps the other fields of the earlier state and
            // changes only its value; once a save starts, lastVolume is null, so the next call
            // builds a new state.
            val volumeToStore =
                lastVolume?.copy(value = normalizedVolume) ?: VolumeState.fromVolume(normalizedVolume)
            lastVolume = volumeToStore
            volumeJob = launch {
                ensureActive()
                lastVolume = null
                saveVolume(volumeToStore)
            }
        }
    }

    private fun saveVolume(volumeState: VolumeState) {
        try {
            VolumeStore.save(
                MyApplication.instance.database,
                volumeState.type,
                volumeState.value,
                volumeState.date
            )
        } catch (t: Throwable) {
            // Because Throwable is caught, errors thrown from the save are also logged here and
            // swallowed.
            crashReporter.logException(t)
        }
    }
}
