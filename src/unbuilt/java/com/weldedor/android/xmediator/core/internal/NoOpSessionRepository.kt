/*
 * Implements AdPersistence by doing nothing. Each save call discards its arguments, and each query
 * returns zero whatever filters are passed, so callers always get empty totals, counts and
 * averages.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class NoOpSessionRepository : AdPersistence {
    override suspend fun saveAdRecord(adRequestId: String, abTestId: String, adType: AdType, price: Float, skuId: String?) {}
    override suspend fun saveVital(identifier: String, timestampMillis: Long) = Unit
    override suspend fun getRevenueTotal(filters: Set<AdFilter>): Double = 0.0
    /**
     * The Double 0.0 converted to Long yields 0.
     */
    override suspend fun getImpressionCount(filters: Set<AdFilter>): Long = 0.0.toLong()
    override suspend fun getClickCount(filters: Set<AdFilter>): Int = 0
    override suspend fun getAverageRevenue(filters: Set<AdFilter>): Double = 0.0
    override suspend fun saveKpi(kpi: KpiRecord) = Unit
    override suspend fun getTotalSpend(filters: Set<AdFilter>): Double = 0.0
}
