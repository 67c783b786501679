/*
 * Holds one cellular measurement sample and flattens it into a string-keyed map, with each cell
 * detail becoming a nested map.
 */
package com.calbevan.celldata.model

/**
 * Only sessionId can be reassigned after construction; cellInfoVersion is 3 unless given.
 */
data class CellularData(
    var sessionId: String,
    val deviceReleaseVersion: String,
    val deviceModel: String,
    val sampleTimestamp: Long,
    val ping: Double?,
    val cellDetails: List<CellDetail>,
    val defaultDataSubId: Int,
    val requestDuration: Long,
    val srcProvider: String,
    val cellInfoVersion: Int = 3
)

/**
 * Keys keep this insertion order, and a null ping stays as a null value rather than being dropped.
 */
fun CellularData.toMap(): Map<String, Any?> = mapOf(
    "sessionId" to this.sessionId,
    "sampleTimestamp" to this.sampleTimestamp,
    "cellInfoVersion" to this.cellInfoVersion,
    "defaultDataSubId" to this.defaultDataSubId,
    "deviceReleaseVersion" to this.deviceReleaseVersion,
    "deviceModel" to this.deviceModel,
    "srcProvider" to this.srcProvider,
    "ping" to this.ping,
    "cellDetails" to this.cellDetails.map {
        /**
         * Each detail is converted by its own toMap, so the list keeps its order and length.
         */
        it.toMap()
    },
    "requestDuration" to this.requestDuration,
)
