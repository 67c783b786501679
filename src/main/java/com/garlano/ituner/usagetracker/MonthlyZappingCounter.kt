package com.garlano.ituner.usagetracker

/**
 * Zappings counted in one month; monthId is year * 100 + month (1-12).
 */
data class MonthlyZappingCounter(val monthId: Int, val counter: Long)
