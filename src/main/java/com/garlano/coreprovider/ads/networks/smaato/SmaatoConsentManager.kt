/*
 * Starts the Smaato SDK with a publisher ID, with more logging on debuggable builds, and reports
 * the outcome through SmaatoInitListener.
 */
package com.garlano.coreprovider.ads.networks.smaato

import android.app.Application
import com.garlano.coreprovider.consent.tcfextensions.googleac.AdditionalConsent
import com.garlano.coreprovider.utils.DebugBuildUtils
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.SmaatoSdk
import com.smaato.sdk.core.log.LogLevel

internal object SmaatoConsentManager {

    fun applyCcpaConsent(application: Application, hasConsent: Boolean) {
    }

    fun applyAdditionalConsent(application: Application, @Suppress("UNUSED_PARAMETER") hasConsent: Boolean, additionalConsent: AdditionalConsent) {
    }

    fun initSdk(application: Application, publisherID: String) {
        // A blank or whitespace-only ID skips initialization, so neither listener callback fires.
        if (publisherID.isNotBlank()) {
            val config = Config.builder().setHttpsOnly(false)
            // Release builds keep the SDK's default log level; only debuggable builds raise it to
            // INFO.
            if (DebugBuildUtils.isDebuggable(application)) {
                config.setLogLevel(LogLevel.INFO)
            }
            SmaatoSdk.init(application, config.build(), publisherID, SmaatoInitListener())
        }
    }
}
