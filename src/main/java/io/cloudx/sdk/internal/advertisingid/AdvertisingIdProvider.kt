/*
 * Holds the advertising id read from Play services. warmUp() does the read and leaves the id null
 * when limit ad tracking is on or the call throws. instance() returns the object kept by a
 * ContextSingleton.
 */
package io.cloudx.sdk.internal.advertisingid

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ContextSingleton

/** The device's advertising id (absent when limited or when Play services cannot give it). */
internal class AdvertisingIdProvider(private val context: Context) {

    /**
     * Volatile, so a value that warmUp writes on one thread is seen by readers on other threads.
     * The field stays null until warmUp returns.
     */
    @Volatile
    var advertisingId: String? = null
        private set

    fun warmUp() {
        advertisingId = try {
            // getAdvertisingIdInfo blocks and refuses to run on the main thread. Calling warmUp
            // there ends in the catch and leaves the id null.
            AdvertisingIdClient.getAdvertisingIdInfo(context).takeUnless { it.isLimitAdTrackingEnabled }?.id
        } catch (e: Exception) {
            CXLogger.d("AdvertisingIdProvider", "Advertising id unavailable: ${e.message}")
            null
        }
    }

    companion object {
        private val singleton = ContextSingleton { AdvertisingIdProvider(it) }

        fun instance(context: Context): AdvertisingIdProvider = singleton.get(context)
    }
}
