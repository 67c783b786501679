/*
 * Persists Wi-Fi scan snapshots through the ORMLite dao inherited from the base data source, and
 * reads them back by time window or as the newest row. Reads turn an SQLException into an empty
 * result, so a failure looks the same as having no data. Both delete paths end in deleteBatch by
 * row id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.ScanWifiSnapshotEntity
import com.zalrobex.weplansdk.ScanWifiSnapshot
import com.zalrobex.weplansdk.ScanWifiSnapshotDataSource
import com.zalrobex.weplansdk.SdkSubscription
import java.sql.SQLException

class SqlWifiScanSnapshotDataSource(context: Context): SdkDataOrmLiteBasicDataSource<ScanWifiSnapshotEntity>(
    context, ScanWifiSnapshotEntity::class.java), ScanWifiSnapshotDataSource {

    /**
     * Matches timestamps in the inclusive SQL BETWEEN range, sorts by ascending _id and caps at
     * limit; for example, 250 matches with limit 100 yield the 100 lowest ids.
     */
    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<ScanWifiSnapshotEntity> {
        return try {
            dao.queryBuilder().limit(limit).orderBy("_id", true).where()
                .between("timestamp", startMillis, endMillis).query()
        } catch (e: SQLException) {
            emptyList()
        }
    }

    /**
     * Sorts by descending timestamp, so this gives the newest row, or null when the table is empty
     * or the query fails.
     */
    override fun getLast(): ScanWifiSnapshotEntity? {
        return try {
            dao.queryBuilder().limit(1L).orderBy("timestamp", false).query()
        } catch (e: SQLException) {
            emptyList()
        }.firstOrNull()
    }

    override fun save(scanWifiSnapshot: ScanWifiSnapshot, sdkSubscription: SdkSubscription) {
        saveRaw(ScanWifiSnapshotEntity().invoke(sdkSubscription.subscriptionId, scanWifiSnapshot))
    }

    override fun deleteData(data: List<ScanWifiSnapshotEntity>): Int {
        return deleteBatch(data.map { it.id })
    }

    override fun deleteById(idList: List<Int>): Int {
        return deleteBatch(idList)
    }
}
