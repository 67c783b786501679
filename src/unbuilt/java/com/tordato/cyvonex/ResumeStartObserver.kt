package com.tordato.cyvonex

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Starts CyvoNex on the first process resume with location permission granted. It stays
 * registered while permission is missing.
 */
class ResumeStartObserver(
    private val resumed: AtomicBoolean,
    private val application: Application,
    private val onFailure: (Throwable) -> Unit,
    private val lifecycle: Lifecycle,
) : DefaultLifecycleObserver {

    override fun onResume(owner: LifecycleOwner) {
        if (!resumed.get() && CyvoNexWrapper.isLocationPermissionGranted(application)) {
            // this callback could be called twice before removeObserver
            resumed.set(true)
            CyvoNexWrapper.startCyvoNex(onFailure)
            // Removed only after a successful start attempt, so every resume without permission
            // checks again.
            lifecycle.removeObserver(this)
        }
    }
}
