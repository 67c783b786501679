/*
 * Adds sync operations over SDK tables: reading rows within a time window, fetching the latest row
 * by timestamp, and deleting rows by their row ids. Reads catch only `SQLException`, falling back
 * to an empty list or null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.weplansdk.Snapshot
import com.zalrobex.weplansdk.SyncableDataSource
import java.sql.SQLException

abstract class SyncableSdkDataOrmLiteDataSource<RAW : SyncableEntity<SNAPSHOT>, SNAPSHOT : Snapshot>(
        context: Context,
        classType: Class<RAW>
) : SdkDataOrmLiteBasicDataSource<RAW>(context, classType), SyncableDataSource<RAW> {

    override fun deleteData(data: List<RAW>): Int {
        // Collects the `rowId` of each entity, so duplicates in `data` yield duplicate ids for
        // `deleteBatch`.
        val rowIdList = ArrayList<Int>(data.size)
        data.forEach {
            rowIdList.add(it.rowId)
        }
        return deleteBatch(rowIdList)
    }

    /**
     * The range is inclusive at both ends, and rows are returned ascending by `_id`. For example,
     * a limit of 100 over 250 matching rows yields the 100 earliest inserted.
     */
    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<RAW> {
        return try {
            dao.queryBuilder()
                    .limit(limit)
                    .orderBy("_id", true)
                    .where()
                    .between("timestamp", startMillis, endMillis)
                    .query()
        } catch (ex: SQLException) {
            emptyList()
        }
    }

    /**
     * Unlike the base lookup by `_id`, this picks the row with the greatest timestamp.
     */
    override fun getLast(): RAW? {
        return try {
            dao.queryBuilder()
                    .limit(1)
                    .orderBy("timestamp", false)
                    .query().firstOrNull()
        } catch (ex: SQLException) {
            null
        }
    }
}
