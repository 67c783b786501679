/*
 * Contract for per-network waterfall storage: listing and removing networks, updating counters and
 * timestamps, and suspend loads of configs and waterfalls.
 */
package com.weldedor.android.xmediator.core.internal

internal interface WaterfallStorage {
    fun remove(network: String)
    fun clear()
    suspend fun loadNetworkConfig(network: String): NetworkBaseConfig?
    val networks: List<String>
    fun updateCounter(network: String, counter: Long)
    fun saveTimestamp(network: String, time: Long)
    suspend fun loadWaterfall(sessionID: StatsWaterfallResult): Waterfall
}
