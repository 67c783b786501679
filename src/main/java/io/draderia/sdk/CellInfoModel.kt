package io.draderia.sdk

import com.google.gson.annotations.SerializedName
import java.util.Date

/** One cell seen by the modem; values the modem does not report are null. */
data class CellInfoModel(
    @SerializedName("arfcn") val arfcn: Int? = null,
    @SerializedName("physicalCellId") val physicalCellId: Int? = null,
    @SerializedName("signalStrength") val signalStrength: Int? = null,
    @SerializedName("cid") val cid: Long? = null,
    @SerializedName("plmnCode") val plmnCode: String? = null,
    @SerializedName("registeredOperator") val registeredOperator: String? = null,
    @SerializedName("registeredOperatorName") val registeredOperatorName: String? = null,
    @SerializedName("registeredOperatorBrand") val registeredOperatorBrand: String? = null,
    @SerializedName("bsic") val bsic: Int? = null,
    @SerializedName("rscp") val rscp: Int? = null,
    @SerializedName("rsrp") val rsrp: Int? = null,
    @SerializedName("rsrq") val rsrq: Int? = null,
    @SerializedName("bitErrorRate") val bitErrorRate: Int? = null,
    @SerializedName("timingAdvance") val timingAdvance: Int? = null,
    @SerializedName("technology") val technology: CellularTechnology,
    @SerializedName("connectionStatus") val connectionStatus: CellServingStatus? = null,
    @SerializedName("registered") val registered: Boolean? = null,
    @SerializedName("subscriptionId") val subscriptionId: Int? = null,
    @SerializedName("timestamp") val timestamp: Date? = null,
)
