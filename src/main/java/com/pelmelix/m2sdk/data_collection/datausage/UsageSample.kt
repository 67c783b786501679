package com.pelmelix.m2sdk.data_collection.datausage

/**
 * A traffic snapshot for a specific record id.
 * It holds the timestamp and the total received and sent bytes at the moment it was taken.
 */
abstract class UsageSample(
    var recordId: Int,
    val timestamp: Long,
    val rxBytes: Long,
    val txBytes: Long
) {
    /**
     * Final so every sample type prints alike; recordId is mutable, so the printed id can change.
     */
    final override fun toString(): String =
        "${this::class.simpleName}(id=$recordId, timeStamp=$timestamp, rx=$rxBytes, tx=$txBytes)"

}
