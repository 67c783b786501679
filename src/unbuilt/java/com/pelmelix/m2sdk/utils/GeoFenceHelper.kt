package com.pelmelix.m2sdk.utils

import android.content.Context
import android.telephony.TelephonyManager
import com.pelmelix.m2sdk.configuration.SdkConfiguration
import com.pelmelix.m2sdk.logger.M2SDKLogger

class GeoFenceHelper {
    // ------------ GEO-FENCED REGIONS --------------------------------
    private val geoFencedRegions = setOf("BR", "IN")

    // ------------ MCCs of blocked regions ------------
    private val blockedMccs = setOf("724", "404", "405", "406")

    // ------------ Blocked company id range (inclusive) -----------------------
    private val companyIdRange = Pair(300, 399)

    // ------------ Companies blocked by CompanyID ---------------------
    private val blockedCompanyIds = setOf(204, 205, 241, 242, 245, 231, 232, 233, 234, 235, 236, 237, 238)

    /**
     * Tells whether both the MCC and the company id are blocked and stores the result in the configuration
     */
    fun applyGeoFence(context: Context, config: SdkConfiguration): Boolean {
        // Both checks must hold. Because && short-circuits, the company-id check and its log run
        // only when the MCC is blocked.
        val isGeoFenced = isMccBlocked(context) && isCompanyIdBlocked(config)
        // This is written on every call, so a false result overwrites an earlier true.
        config.geoFenced = isGeoFenced

        return isGeoFenced
    }

    /**
     * Check if the configured company id lies in the blocked range or in the list of blocked companies.
     *
     * @param config The configuration holding the company id
     * @return if the company id is blocked or not
     */
    fun isCompanyIdBlocked(config: SdkConfiguration): Boolean {

        // The logged flag covers only the range, not blockedCompanyIds.
        M2SDKLogger.d("HardcodedGeoFenceHelper","${config.companyId} is blocked companyID:" +
                "${config.companyId >= companyIdRange.first && config.companyId <= companyIdRange.second}")

        // The range is inclusive: 300 and 399 are blocked, 400 is not.
        return (config.companyId >= companyIdRange.first && config.companyId <= companyIdRange.second) ||
                config.companyId in blockedCompanyIds
    }

    /**
     * Check if the MCC read from the phone belongs to a blocked region
     *
     * @param context The context to get the telephony service from
     * @return if the MCC is blocked or not; false when no MCC could be read
     */
    fun isMccBlocked(context: Context): Boolean {

        // The first element of the pair is the MCC. It is null when none could be read, which
        // counts as not blocked.
        val mcc = PhoneOperatorProvider.getMccMnc(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).first

        mcc?.let {
            val mccFenced = it in blockedMccs
            M2SDKLogger.d( "HardcodedGeoFenceHelper", "contains MCC of blocked region? $mccFenced")
            return mccFenced
        }

        M2SDKLogger.d( "HardcodedGeoFenceHelper", "MCC read from phone is null")
        return false
    }
}
