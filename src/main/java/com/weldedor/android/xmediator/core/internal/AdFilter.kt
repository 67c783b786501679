package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Represents different types of filters.
 */
sealed class AdFilter {
    /**
     * Filter by session ID.
     */
    data class SessionId(val sessionId: String) : AdFilter()
    
    /**
     * Filter by ad types.
     */
    data class AdTypes(val adTypes: Set<AdType>) : AdFilter()
    
    /**
     * Filter by ad spaces.
     */
    data class AdSpaces(val adSpaces: Set<String>) : AdFilter()
    
    /**
     * Filter by date range.
     */
    data class DateRange(val startDate: Long, val endDate: Long) : AdFilter()
}
