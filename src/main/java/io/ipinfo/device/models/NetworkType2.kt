package io.ipinfo.device.models

import android.telephony.TelephonyManager

/** The cellular generation of the device's data connection, sent as `cs` in the connection details. */
enum class NetworkType2(private val value: String) {
    GEN_2G("2g"),
    GEN_3G("3g"),
    GEN_4G("4g"),
    GEN_5G("5g"),
    UNKNOWN("unknown");

    fun queryValue(): String = value

    companion object {
        /** The generation of a [TelephonyManager] network type constant. */
        fun fromTelephonyType(type: Int): NetworkType2 = when (type) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> GEN_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> GEN_3G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> GEN_4G
            TelephonyManager.NETWORK_TYPE_NR -> GEN_5G
            else -> UNKNOWN
        }
    }
}
