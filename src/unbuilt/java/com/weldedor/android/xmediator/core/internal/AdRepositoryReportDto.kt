/*
 * Gson DTO holding an optional ReportStatus for each ad format under a short JSON key; every field
 * defaults to null, so absent keys leave fields null.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

internal data class AdRepositoryReportDto(
    @SerializedName("ban_p") val banPhoneStatus: ReportStatus? = null,
    @SerializedName("ban_t") val banTabletStatus: ReportStatus? = null,
    @SerializedName("ban_m") val banMrecStatus: ReportStatus? = null,
    @SerializedName("itt") val ittStatus: ReportStatus? = null,
    @SerializedName("rew") val rewStatus: ReportStatus? = null,
    @SerializedName("apo") val appOpenStatus: ReportStatus? = null,
)
