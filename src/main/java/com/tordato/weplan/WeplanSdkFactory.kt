package com.tordato.weplan

import android.app.Application
import com.tordato.utils.tracking.TrackingConsent
import com.tordato.weplan.data.ConsentDataSource
import com.tordato.weplan.data.SdkDataSource
import com.tordato.weplan.data.WeplanSdkGateway

/**
 * Factory that creates the [WeplanSdkGateway].
 *
 * Returns [SdkDataSource], which disables the SDK, when [TrackingConsent.isConsentGranted]
 * is true, else a [ConsentDataSource].
 */
object WeplanSdkFactory {
    /**
     * TrackingConsent is read once per call, and the returned gateway keeps its type if consent
     * changes later, so call again to switch.
     */
    fun createDataSource(
        application: Application,
        clientId: String,
        clientSecret: String,
        getUserConsent: () -> Boolean,
    ): WeplanSdkGateway =
        if (TrackingConsent.hasLimitAdTrackingEnabled()) {
            SdkDataSource(application)
        } else {
            ConsentDataSource(application, clientId, clientSecret, getUserConsent)
        }
}
