package io.cyvonex.geolocation.helper.consent

import android.content.Context
import io.cyvonex.geolocation.helper.Logger2
import io.cyvonex.geolocation.helper.data.ConsentStorage

/**
 * Object responsible for checking whether the necessary consent is given for location collection.
 */
object ConsentChecker {
    /**
     * Checks if the necessary consent is given for location collection.
     *
     * @param context The context used to retrieve shared preferences.
     * @return True if consent is given, false otherwise.
     */
    fun isConsentGiven(context: Context): Boolean {
        // Only the presence of the TC string is checked here; its content is never parsed.
        val tcString = ConsentStorage.getTcString(context)
        return if (tcString != null) {
            checkIabV2Consent(context)
        }
        else {
            false
        }
    }

    /**
     * Checks if IAB v2 consent is given.
     * @param context The context used to retrieve shared preferences.
     * @return True if IAB v2 consent is given, false otherwise
     */
    private fun checkIabV2Consent(context: Context): Boolean {
        // Each preference is read twice, once for the null check and once for the value; any
        // missing one means no consent.
        return if (ConsentStorage.getSpecialFeaturesOptIns(context) != null &&
            ConsentStorage.getPurposeConsents(context) != null &&
            ConsentStorage.getVendorConsents(context) != null
        ) {
            val iABTCFSpecialFeaturesOptIns = ConsentStorage.getSpecialFeaturesOptIns(context)!!
            val iABTCFPurposeConsents = ConsentStorage.getPurposeConsents(context)!!
            val iABTCFVendorConsents = ConsentStorage.getVendorConsents(context)!!
            Logger2.logVerbose(
                "IABTCF_TCString ",
                "checkConsentIABV2 read iABTCFSpecialFeaturesOptIns value of $iABTCFSpecialFeaturesOptIns",
            )
            Logger2.logVerbose(
                "IABTCF_TCString ",
                "checkConsentIABV2 read iABTCFPurposeConsents value of $iABTCFPurposeConsents",
            )
            Logger2.logVerbose(
                "IABTCF_TCString ",
                "checkConsentIABV2 read iABTCFVendorConsents value of $iABTCFVendorConsents",
            )
            evaluateConsent(iABTCFSpecialFeaturesOptIns, iABTCFPurposeConsents, iABTCFVendorConsents)
        } else {
            false
        }
    }

    /**
     * Evaluates specific bits within TCF consent strings to determine if consent is given.
     */
    @Suppress("SameParameterValue")
    private fun evaluateConsent(
        specialFeaturesOptin: String,
        purposeConsents: String,
        vendorConsents: String,
    ): Boolean {
        // All three must hold. The first character is the first special feature, any '1' among the
        // purpose consents passes, and the vendor string must be at least 681 characters long with
        // a '1' at zero-based index 680. For example, a 680-character vendor string always gives
        // false.
        return specialFeaturesOptin.startsWith('1') &&
                purposeConsents.contains('1') &&
                (
                        vendorConsents.length > 680 &&
                        vendorConsents[680] == '1'
                        )
    }
}
