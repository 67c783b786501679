package io.draderia.sdk

import android.telephony.ServiceState
import com.google.gson.annotations.SerializedName

/** Voice registration state of the modem (ServiceState.STATE_*). */
enum class ServiceStateInfo(val code: Int) {
    @SerializedName("IN_SERVICE") IN_SERVICE(ServiceState.STATE_IN_SERVICE),
    @SerializedName("OUT_OF_SERVICE") OUT_OF_SERVICE(ServiceState.STATE_OUT_OF_SERVICE),
    @SerializedName("EMERGENCY_ONLY") EMERGENCY_ONLY(ServiceState.STATE_EMERGENCY_ONLY),
    @SerializedName("POWER_OFF") POWER_OFF(ServiceState.STATE_POWER_OFF);

    companion object {
        /** Returns null for unrecognised codes. */
        fun fromCode(code: Int): ServiceStateInfo? = entries.find { it.code == code }
    }
}
