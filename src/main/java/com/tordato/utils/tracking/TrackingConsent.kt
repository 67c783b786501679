package com.tordato.utils.tracking

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * The user's "limit ad tracking" choice from the advertising ID service. [refresh] reads it
 * (off the main thread); until then, or when the service cannot be reached, it counts as not set.
 */
object TrackingConsent {
    @Volatile
    private var limitAdTracking = false

    fun hasLimitAdTrackingEnabled(): Boolean = limitAdTracking

    fun refresh(context: Context) {
        runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled }
            .onSuccess { limitAdTracking = it }
    }
}
