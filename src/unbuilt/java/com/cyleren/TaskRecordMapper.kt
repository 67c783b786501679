/*
 * Converts between TrafficSnapshot and TrafficSnapshotRecord, storing the timestamp and byte
 * counters as strings and the category by name. Null input returns null in both directions.
 */
package com.cyleren

class TaskRecordMapper : TaskMapper {
    override fun map(o: Any?): TrafficSnapshotRecord? {
        val snapshot = o as TrafficSnapshot? ?: return null
        return TrafficSnapshotRecord(
            -1L,
            snapshot.taskName,
            snapshot.networkType,
            snapshot.networkSubtype,
            snapshot.category.name,
            snapshot.timestamp.toString(),
            snapshot.appUid,
            snapshot.processId,
            snapshot.totalRxBytes.toString(),
            snapshot.totalTxBytes.toString(),
            snapshot.mobileRxBytes.toString(),
            snapshot.mobileTxBytes.toString(),
            snapshot.wifiRxBytes.toString(),
            snapshot.wifiTxBytes.toString(),
            snapshot.isRoaming
        )
    }

    override fun mapBack(o: Any?): TrafficSnapshot? {
        val record = o as TrafficSnapshotRecord? ?: return null
        return TrafficSnapshot(
            record.taskName,
            record.networkType,
            record.networkSubtype,
            TrafficCategory.values().find { it.name == record.category } ?: TrafficCategory.UNKNOWN,
            record.timestamp.toLong(),
            record.appUid,
            record.processId,
            record.totalRxBytes.toLong(),
            record.totalTxBytes.toLong(),
            record.mobileRxBytes.toLong(),
            record.mobileTxBytes.toLong(),
            record.wifiRxBytes.toLong(),
            record.wifiTxBytes.toLong(),
            record.isRoaming
        )
    }
}
