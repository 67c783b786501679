/*
 * Builds a ClientFeatures snapshot by querying one NetworkStateReader and AppComponentFactoryCheck
 * once per call.
 */
package com.ixdatra

import android.content.Context

object ClientFeaturesCollector {

    suspend fun collectFeatures(context: Context): ClientFeatures {
        // One reader created per call serves all four location queries, so nothing is cached
        // between calls; the five results are copied straight into the returned ClientFeatures.
        val networkStateReader = NetworkStateReader(context)
        val androidx = AppComponentFactoryCheck.hasAppComponentFactory()
        val backgroundLocation = networkStateReader.hasBackgroundLocation()
        val coarseLocation = networkStateReader.hasCoarseLocation()
        val gpsLocation = networkStateReader.hasGpsLocation()
        val requestLocation = networkStateReader.hasRequestLocation()

        return ClientFeatures(
            androidx = androidx,
            backgroundLocation = backgroundLocation,
            coarseLocation = coarseLocation,
            gpsLocation = gpsLocation,
            requestLocation = requestLocation
        )
    }
}
