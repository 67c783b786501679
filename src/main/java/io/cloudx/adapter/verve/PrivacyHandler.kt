/*
 * Copies the CloudX consent and do-not-sell settings into HyBid's user data manager. It changes
 * nothing when the manager is null, and any setting left null is skipped.
 */
package io.cloudx.adapter.verve

import android.text.TextUtils

import androidx.annotation.Keep

import io.cloudx.sdk.adapter.CloudXAdapterPrivacyHandler
import io.cloudx.sdk.adapter.CloudXAdapterPrivacyParams

import net.pubnative.lite.sdk.HyBid

@Keep
object PrivacyHandler : CloudXAdapterPrivacyHandler() {
    override fun updatePrivacySettings(params: CloudXAdapterPrivacyParams) {
        val settings = params.settings
        val logger = params.logger
        val userDataManager = HyBid.getUserDataManager()

        settings.manualHasUserConsent?.let { hasConsent ->
            if (userDataManager != null) {
                val existingConsent = userDataManager.iabgdprConsentString
                // Refusal always overwrites the stored string with 0. Consent writes 1 only when
                // the stored string is empty or 0, so any other existing consent string is kept.
                when {
                    !hasConsent ->
                        userDataManager.iabgdprConsentString = "0"

                    TextUtils.isEmpty(existingConsent) || existingConsent == "0" ->
                        userDataManager.iabgdprConsentString = "1"
                }
            }
        }

        // The do-not-sell string is written only when none is stored and do-not-sell is true;
        // false leaves the string unchanged.
        if (userDataManager != null && TextUtils.isEmpty(userDataManager.iabusPrivacyString)) {
            settings.manualIsDoNotSell?.let { doNotSell ->
                if (doNotSell) {
                    userDataManager.iabusPrivacyString = "1NYN"
                }
            }
        }

        logger.d(
            "updatePrivacySettings(manualHasUserConsent=${settings.manualHasUserConsent}, " +
                "manualIsDoNotSell=${settings.manualIsDoNotSell})",
        )
    }
}
