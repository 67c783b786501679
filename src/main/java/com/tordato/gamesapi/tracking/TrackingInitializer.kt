package com.tordato.gamesapi.tracking

import android.app.Application

/**
 * Tracking entry points; both currently do nothing.
 */
object TrackingInitializer {
    /**
     * Ignores the application and returns without effect.
     */
    fun attachApplication(application: Application) {
        // no-op
    }

    /**
     * Returns immediately without suspending.
     */
    suspend fun initialize(application: Application) {
        // no-op
    }
}
