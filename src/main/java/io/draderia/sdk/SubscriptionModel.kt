package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** One active SIM subscription. */
data class SubscriptionModel(
    @SerializedName("carrierName") val carrierName: String?,
    @SerializedName("simCountryCode") val simCountryCode: String?,
    @SerializedName("isEuiccTechnology") val isEuiccTechnology: Boolean?,
    @SerializedName("simMcc") val simMcc: String?,
    @SerializedName("simMnc") val simMnc: String?,
    @SerializedName("networkCountryCode") val networkCountryCode: String?,
    @SerializedName("isDefaultDataSubscription") val isDefaultDataSubscription: Boolean,
    @SerializedName("isRoaming") val isRoaming: Boolean?,
    @SerializedName("simSlotIndex") val simSlotIndex: Int,
    @SerializedName("serviceState") val serviceState: SimServiceState,
    @SerializedName("subscriptionId") val subscriptionId: Int,
)
