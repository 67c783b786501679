package io.draderia.sdk

import com.google.gson.annotations.SerializedName

/** The device's cellular state at one moment: network, cells and SIM subscriptions. */
data class CellularInfo(
    @SerializedName("cellBandwidths") val cellBandwidths: List<Int>?,
    @SerializedName("cells") val cells: List<CellInfoModel>?,
    @SerializedName("countryIso") val countryIso: String?,
    @SerializedName("dataState") val dataState: ConnectionState?,
    @SerializedName("dataRoamingEnabled") val dataRoamingEnabled: Boolean?,
    @SerializedName("duplexMode") val duplexMode: DuplexMode2?,
    @SerializedName("mcc") val mcc: String?,
    @SerializedName("mnc") val mnc: String?,
    @SerializedName("mobileDataEnabled") val mobileDataEnabled: Boolean?,
    @SerializedName("networkTypeInfo") val networkTypeInfo: NetworkTypeInfo?,
    @SerializedName("operator") val operator: String?,
    @SerializedName("roaming") val roaming: Boolean?,
    @SerializedName("serviceState") val serviceState: ServiceStateInfo?,
    @SerializedName("simCountryIso") val simCountryIso: String?,
    @SerializedName("simMcc") val simMcc: String?,
    @SerializedName("simMnc") val simMnc: String?,
    @SerializedName("simOperator") val simOperator: String?,
    @SerializedName("subscriptions") val subscriptions: List<SubscriptionModel>?,
)
