/*
 * Lists the SIM service states a subscription can report, each serialized by Gson under a JSON
 * name identical to its constant name.
 */
package io.draderia.sdk

import com.google.gson.annotations.SerializedName

enum class SimServiceState {
    @SerializedName("ABSENT")          ABSENT,
    @SerializedName("AIRPLANE_MODE")   AIRPLANE_MODE,
    @SerializedName("EMERGENCY_ONLY")  EMERGENCY_ONLY,
    @SerializedName("IN_SERVICE")      IN_SERVICE,
    @SerializedName("OUT_OF_SERVICE")  OUT_OF_SERVICE,
    @SerializedName("POWER_OFF")       POWER_OFF,
    @SerializedName("UNKNOWN")         UNKNOWN

}
