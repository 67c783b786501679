package com.garlano.iabtcf.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.garlano.iabtcf.model.ConsentStatus
import timber.log.Timber

/**
 * Utility to read IAB TCF (Transparency and Consent Framework) consent data
 * stored in SharedPreferences by CMPs (Consent Management Platforms).
 */
object IabTcfConsentReader {

    /**
     * Checks if user has given consent for non-personalized ads.
     * Requires consent for IAB TCF purpose 1, and consent or legitimate interest for purposes 2, 7, 9, 10.
     *
     * @param context Application or Activity context
     * @return true if all purposes for non-personalized ads are covered
     */
    fun hasNonPersonalizedAdsConsent(context: Context): Boolean {
        // CMPs store each purpose field as a string of '0'/'1' characters where index n-1 holds
        // purpose n.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(IABTCF_PURPOSE_CONSENTS, null)
        val purposeLI = prefs.getString(IABTCF_PURPOSE_LEGITIMATE_INTERESTS, null)

        // Both strings are required even though the purpose-1 check reads only consents; missing
        // either fails.
        if (purposeConsents.isNullOrBlank() || purposeLI.isNullOrBlank())
            return false

        // These logs re-evaluate the same checks and do not affect the result.
        Timber.tag("IABTCFUtils").d("hasNonPersonalizedAdsConsent - PURPOSE_POSITIONS_1 -> ${hasAllConsents(
            PURPOSE_POSITIONS_1,
            purposeConsents
        )}")
        Timber.tag("IABTCFUtils").d("hasNonPersonalizedAdsConsent - PURPOSE_POSITIONS_2 -> ${hasAllConsentsOrInterests(
            PURPOSE_POSITIONS_2,
            purposeConsents,
            purposeLI
        )}")

        // Example: consents "1000000000" and LI "0100001011" give true, with purpose 1 consented
        // and 2, 7, 9, 10 covered by LI.
        return hasAllConsents(PURPOSE_POSITIONS_1, purposeConsents) &&
                hasAllConsentsOrInterests(PURPOSE_POSITIONS_2, purposeConsents, purposeLI)
    }

    /**
     * Checks if user has given consent for personalized ads.
     * Requires consent for IAB TCF purposes 1, 3, 4, and consent or legitimate interest for purposes 2, 7, 9, 10.
     *
     * @param context Application or Activity context
     * @return true if all purposes for personalized ads are covered
     */
    fun hasPersonalizedAdsConsent(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(IABTCF_PURPOSE_CONSENTS, null)
        val purposeLI = prefs.getString(IABTCF_PURPOSE_LEGITIMATE_INTERESTS, null)

        if (purposeConsents.isNullOrBlank() || purposeLI.isNullOrBlank())
            return false

        // Purposes 1, 3 and 4 accept consent only; an LI bit there does not count.
        return hasAllConsents(PURPOSE_POSITIONS_3, purposeConsents) &&
                hasAllConsentsOrInterests(PURPOSE_POSITIONS_2, purposeConsents, purposeLI)
    }

    /**
     * Checks if user has given consent for limited ads.
     * Requires consent or legitimate interest for IAB TCF purposes 2, 7, 9, 10.
     *
     * @param context Application or Activity context
     * @return true if all basic purposes for limited ads are covered
     */
    fun hasLimitedAdsConsent(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(IABTCF_PURPOSE_CONSENTS, null)
        val purposeLI = prefs.getString(IABTCF_PURPOSE_LEGITIMATE_INTERESTS, null)

        if (purposeConsents.isNullOrBlank() || purposeLI.isNullOrBlank())
            return false

        return hasAllConsentsOrInterests(PURPOSE_POSITIONS_2, purposeConsents, purposeLI)
    }

    /**
     * Checks if consent applies for the user (gdprApplies flag).
     *
     * @param context Application or Activity context
     * @return true if GDPR/TCF applies to this user, false if it does not, null if unknown
     */
    fun getGdprApplies(context: Context): Boolean? {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // CMPs may write gdprApplies as an Int or a String; getInt throws on a String value, so
        // the string read retries it.
        return runCatching {
            // -1 marks an absent key and becomes null; only 1 and 0 map to a Boolean, anything
            // else is null.
            prefs.getInt(IABTCF_GDPR_APPLIES, -1).takeIf { it != -1 }
        }.recoverCatching {
            prefs.getString(IABTCF_GDPR_APPLIES, null)?.toIntOrNull()
        }.getOrNull().let { i ->
            when (i) {
                1 -> true
                0 -> false
                else -> null
            }
        }
    }

    /**
     * Gets a simple consent status for determining ad preferences.
     *
     * @param context Application or Activity context
     * @return ConsentStatus enum indicating the level of consent granted
     */
    fun getConsentStatus(context: Context): ConsentStatus {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = prefs.getString(IABTCF_PURPOSE_CONSENTS, null)
        val purposeLI = prefs.getString(IABTCF_PURPOSE_LEGITIMATE_INTERESTS, null)

        // Same early exit as the helpers, repeated so a missing string maps straight to NONE.
        if (purposeConsents.isNullOrBlank() || purposeLI.isNullOrBlank())
            return ConsentStatus.NONE

        // Checks run from most to least permissive; any personalized match also satisfies
        // non-personalized, since both need purpose 1.
        return when {
            hasPersonalizedAdsConsent(context) -> ConsentStatus.PERSONALIZED
            hasNonPersonalizedAdsConsent(context) -> ConsentStatus.NON_PERSONALIZED
            hasLimitedAdsConsent(context) -> ConsentStatus.LIMITED_ADS
            else -> ConsentStatus.NONE
        }
    }

    /**
     * Get the raw TC String for advanced use cases.
     * @param context Application or Activity context
     * @return TC String or empty string if not available
     */
    fun getTcString(context: Context): String =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getString(IABTCF_TC_STRING, null) ?: ""

    /**
     * Get list of purpose IDs that have been consented by the user.
     * @param context Application or Activity context
     * @return List of consented purpose IDs (1-11)
     */
    @Suppress("unused")
    fun getConsentedPurposeIds(context: Context): List<Int> {
        // Purposes past the end of the stored string count as not consented.
        val allPurposes = (1..11).toList()
        val purposeConsents = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(IABTCF_PURPOSE_CONSENTS, null)

        if (purposeConsents.isNullOrBlank())
            return emptyList()

        return allPurposes.filter { purposeId ->
            isBitSet(purposeConsents, purposeId)
        }
    }

    /**
     * Get list of purpose IDs that have legitimate interest granted by the user.
     * @param context Application or Activity context
     * @return List of purpose IDs with LI (1-11)
     */
    @Suppress("unused")
    fun getLegitimateInterestPurposeIds(context: Context): List<Int> {
        val allPurposes = (1..11).toList()
        val purposeLI = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(IABTCF_PURPOSE_LEGITIMATE_INTERESTS, null)

        if (purposeLI.isNullOrBlank())
            return emptyList()

        return allPurposes.filter { purposeId ->
            isBitSet(purposeLI, purposeId)
        }
    }

    /**
     * Check if a specific vendor has consent (for advanced scenarios).
     * @param context Application or Activity context
     * @param vendorId Vendor ID
     * @return true if vendor is in the consent bitstring
     */
    @Suppress("unused")
    fun hasVendorConsent(context: Context, vendorId: Int): Boolean {
        val vendorConsents = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(IABTCF_VENDOR_CONSENTS, null)

        if (vendorConsents.isNullOrBlank())
            return false

        // Vendor IDs are 1-based like purposes; 0, negative or beyond the string's length gives
        // false.
        return isBitSet(vendorConsents, vendorId)
    }

    /**
     * Checks if all required purposes are consented.
     */
    private fun hasAllConsents(requiredPurposes: IntArray, purposeConsents: String): Boolean {
        // An empty requiredPurposes array yields true.
        return requiredPurposes.all { purpose ->
            isBitSet(purposeConsents, purpose)
        }
    }

    /**
     * Checks if all required purposes are covered by consent or legitimate interest.
     */
    private fun hasAllConsentsOrInterests(requiredPurposes: IntArray, purposeConsents: String, purposeLI: String): Boolean {
        // Either bit suffices per purpose; checking LI first does not change the result.
        return requiredPurposes.all { purpose ->
            isBitSet(purposeLI, purpose) || isBitSet(purposeConsents, purpose)
        }
    }

    /**
     * Reads a bit from the IAB TCF bitstring.
     * @param bits The bitstring from SharedPreferences
     * @param position Bit position (1-indexed as per IAB TCF spec)
     */
    private fun isBitSet(bits: String, position: Int): Boolean {
        // Out-of-range positions return false instead of throwing. Example: "101" gives true at 3
        // and false at 4; any character but '1' reads as unset.
        if (position <= 0 || bits.length < position) return false
        return bits[position - 1] == '1'
    }

    // IAB TCF SharedPreferences keys
    private const val IABTCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
    /**
     * Key names must match what the CMP writes to default SharedPreferences.
     */
    private const val IABTCF_PURPOSE_LEGITIMATE_INTERESTS = "IABTCF_PurposeLegitimateInterests"
    private const val IABTCF_GDPR_APPLIES = "IABTCF_gdprApplies"
    private const val IABTCF_TC_STRING = "IABTCF_TCString"
    private const val IABTCF_VENDOR_CONSENTS = "IABTCF_VendorConsents"

    /**
     * Consent-only purpose set for non-personalized ads.
     */
    private val PURPOSE_POSITIONS_1 = intArrayOf(1)
    /**
     * Purposes satisfied by either consent or legitimate interest in every ads check.
     */
    private val PURPOSE_POSITIONS_2 = intArrayOf(2, 7, 9, 10)
    /**
     * Consent-only purpose set for personalized ads.
     */
    private val PURPOSE_POSITIONS_3 = intArrayOf(1, 3, 4)
}
