package io.cloudx.sdk.internal.tracker

/** Impressions and revenue of this app session. */
internal class SessionMetricsTracker {
    @Volatile var impressions = 0
        private set
    @Volatile var revenue = 0.0
        private set

    @Synchronized
    fun onImpression(revenue: Double) {
        impressions++
        this.revenue += revenue
    }
}
