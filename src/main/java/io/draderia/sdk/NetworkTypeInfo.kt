package io.draderia.sdk

import android.telephony.TelephonyManager
import com.google.gson.annotations.SerializedName

/** The data network type the modem reports (TelephonyManager.NETWORK_TYPE_*). */
enum class NetworkTypeInfo(val code: Int) {
    @SerializedName("UNKNOWN") UNKNOWN(TelephonyManager.NETWORK_TYPE_UNKNOWN),
    @SerializedName("GPRS") GPRS(TelephonyManager.NETWORK_TYPE_GPRS),
    @SerializedName("EDGE") EDGE(TelephonyManager.NETWORK_TYPE_EDGE),
    @SerializedName("UMTS") UMTS(TelephonyManager.NETWORK_TYPE_UMTS),
    @SerializedName("CDMA") CDMA(TelephonyManager.NETWORK_TYPE_CDMA),
    @SerializedName("EVDO_0") EVDO_0(TelephonyManager.NETWORK_TYPE_EVDO_0),
    @SerializedName("EVDO_A") EVDO_A(TelephonyManager.NETWORK_TYPE_EVDO_A),
    @SerializedName("RTT_1X") RTT_1X(TelephonyManager.NETWORK_TYPE_1xRTT),
    @SerializedName("HSDPA") HSDPA(TelephonyManager.NETWORK_TYPE_HSDPA),
    @SerializedName("HSUPA") HSUPA(TelephonyManager.NETWORK_TYPE_HSUPA),
    @SerializedName("HSPA") HSPA(TelephonyManager.NETWORK_TYPE_HSPA),
    @SerializedName("IDEN") IDEN(TelephonyManager.NETWORK_TYPE_IDEN),
    @SerializedName("EVDO_B") EVDO_B(TelephonyManager.NETWORK_TYPE_EVDO_B),
    @SerializedName("LTE") LTE(TelephonyManager.NETWORK_TYPE_LTE),
    @SerializedName("EHRPD") EHRPD(TelephonyManager.NETWORK_TYPE_EHRPD),
    @SerializedName("HSPAP") HSPAP(TelephonyManager.NETWORK_TYPE_HSPAP),
    @SerializedName("GSM") GSM(TelephonyManager.NETWORK_TYPE_GSM),
    @SerializedName("TD_SCDMA") TD_SCDMA(TelephonyManager.NETWORK_TYPE_TD_SCDMA),
    @SerializedName("IWLAN") IWLAN(TelephonyManager.NETWORK_TYPE_IWLAN),
    @SerializedName("NR") NR(TelephonyManager.NETWORK_TYPE_NR);

    companion object {
        /** Unrecognised codes give UNKNOWN. */
        fun fromCode(code: Int): NetworkTypeInfo = entries.find { it.code == code } ?: UNKNOWN
    }
}
