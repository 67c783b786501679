/*
 * Configures MobileFuse test mode and tracking preferences. initialize switches test mode on only
 * in debuggable builds and otherwise changes nothing. setUserConsent sends a newly built
 * preferences object that sets only the do-not-track flag, so each call builds its own object
 * instead of editing earlier preferences.
 */
package com.garlano.coreprovider.ads.networks.mobilefuse

import android.app.Application
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.mobilefuse.sdk.MobileFuse
import com.mobilefuse.sdk.MobileFuseSettings
import com.mobilefuse.sdk.privacy.MobileFusePrivacyPreferences

object MobileFuseAdNetwork {

    fun initialize(application: Application) {
        if (DebugBuildUtils.isDebuggable(application)) {
            MobileFuseSettings.setTestMode(true)
        }
    }

    fun setGdprConsent(hasConsent: Boolean) {
    }

    fun setUserConsent(hasConsent: Boolean) {
        // Tracking is disabled when the user has not consented
        MobileFuse.setPrivacyPreferences(
            MobileFusePrivacyPreferences.Builder().setDoNotTrack(
                !hasConsent
            ).build()
        )
    }
}
