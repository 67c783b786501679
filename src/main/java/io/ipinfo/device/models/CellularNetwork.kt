package io.ipinfo.device.models

import android.content.Context
import io.ipinfo.device.utils.TelephonyInfo

/**
 * Data class representing cellular network information retrieved from the device.
 * Includes operator details, SIM status, and roaming information.
 */
data class CellularNetwork(
    /** The name of the mobile carrier/operator */
    val carrierName: String?,
    
    /** The Mobile Network Code (MNC) - identifies the operator */
    val mobileNetworkCode: String?,
    
    /** The Mobile Country Code (MCC) - identifies the country */
    val mobileCountryCode: String?,
    
    /** The country code */
    val countryCode: String?,
    
    /** Whether the device is currently roaming */
    val isRoaming: Boolean?,
    
    /** Whether the device has an embedded SIM (eSIM) */
    val isEsim: Boolean?
) : ExtraMarker {
    companion object {
        /**
         * Creates a CellularNetwork instance from the Android context.
         *
         * @param context The application context
         * @return A populated CellularNetwork instance
         */
        fun fromContext(context: Context): CellularNetwork {
            // Each field comes from a separate TelephonyInfo call and is nullable on its own, so
            // an instance with some fields filled and others null is a normal result rather than
            // an error.
            return CellularNetwork(
                carrierName = TelephonyInfo.getOperatorName(context),
                mobileNetworkCode = TelephonyInfo.getMobileNetworkCode(context),
                mobileCountryCode = TelephonyInfo.getMobileCountryCode(context),
                countryCode = TelephonyInfo.getCountryIso(context),
                isRoaming = TelephonyInfo.isRoaming(context),
                isEsim = TelephonyInfo.isEmbeddedSim(context)
            )
        }
    }
}
