/*
 * Gson payload with one frame per stored session report, and a Mapper that builds these frames
 * from a Session. The mapper walks each report entry and turns its millisecond durations into
 * whole seconds. It re-keys the per-type stats by each ad type's value and turns each purchase
 * into a price DTO.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.google.gson.annotations.SerializedName

internal class SessionFrameDto(
    @SerializedName("tf_id")
    private val tfId: Long,
    @SerializedName("sc")
    private val sessionCount: Int,
    @SerializedName("uat")
    private val uniqueAdTypes: Int,
    @SerializedName("utt")
    private val uniqueTypeTotal: Int,
    @SerializedName("by_type")
    private val byType: Map<String, AdTypeStatsDto>,
    @SerializedName("iap")
    private val inAppPurchases: List<ProductPriceDto>
) {
    object Mapper {
        /**
         * Returns null when session or its reports is null; otherwise returns an ArrayList with
         * one frame per report entry, in iteration order.
         */
        fun map(session: Session?): ArrayList<SessionFrameDto>? = session?.reports?.map { (sessionId, sessionDataResponse) ->
            val sessionReport = sessionDataResponse.sessionReport
            val sessions = sessionReport.sessionCount
            // Long division truncates, so 61999 ms becomes 61.
            val totalTime = (sessionReport.totalDurationMs / 1000).toInt()
            val maxSessionTime = (sessionReport.maxDurationMs / 1000).toInt()
            val dict = sessionReport.byType
                .mapKeys { (key, _) -> key.value }
                .mapValues { (_, value) ->
                    AdTypeStatsDto(
                        sessionCount = value.sessionCount,
                        totalDurationMs = value.totalDurationMs,
                        count = value.count,
                        durationMs = value.durationMs
                    )
                }
            val purchasesDto = sessionDataResponse.purchasesReport.purchases.map {
                // A non-positive unc is replaced by null.
                ProductPriceDto(it.sku, it.priceCents, it.usd, it.unc.takeIf { it > 0 })
            }
            // Arguments are positional, so their order must match the constructor: totalTime fills
            // the third slot and maxSessionTime the fourth.
            SessionFrameDto(
                sessionId,
                sessions,
                totalTime,
                maxSessionTime,
                dict,
                purchasesDto
            )
        }?.toCollection(ArrayList())
    }
}
