package com.garlano.ituner.application

import android.app.Application
import com.garlano.ituner.appunlock.AppUnlockRepository
import com.garlano.ituner.usagetracker.UsageTracker
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Process-wide app state: the app's API identity, its unlock state and its geolocation.
 */
object AppState {
    lateinit var appCodename: String
    lateinit var appStoreUrl: String
    lateinit var appUnlockRepository: AppUnlockRepository
    lateinit var usageTracker: UsageTracker

    private val geolocationLoaded = CompletableDeferred<Unit>()

    val isUnlocked: Boolean get() = appUnlockRepository.isUnlocked()

    fun configure(
        appCodename: String,
        machineId: String,
        appUnlockRepository: AppUnlockRepository,
        usageTracker: UsageTracker
    ) {
        this.appCodename = appCodename
        this.appStoreUrl = machineId
        this.appUnlockRepository = appUnlockRepository
        this.usageTracker = usageTracker
    }

    fun loadGeolocation(application: Application) {
        geolocationLoaded.complete(Unit)
    }

    suspend fun awaitGeolocation(timeoutMs: Long) {
        withTimeoutOrNull(timeoutMs) { geolocationLoaded.await() }
    }
}
