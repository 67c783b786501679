/*
 * Keeps aggregated cell rows per subscription, time bucket, granularity and cell key. A caller
 * looks up the row for a bucket with getCellData. When there is none, it builds one with
 * createCellData, and it persists the row with update. getData pages rows out by aggregation time,
 * and deleteData removes them by id.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.CellDataEntity
import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.CellDataDataSource
import com.zalrobex.weplansdk.CellSnapshot
import com.zalrobex.weplansdk.SdkSubscription

import java.sql.SQLException

internal class SqlCellDataDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<CellDataEntity>(context, CellDataEntity::class.java), CellDataDataSource {

    override fun createCellData(
        cellSnapshot: CellSnapshot,
        dateTime: WeplanDate,
        granularity: Int,
        sdkSubscription: SdkSubscription
    ): CellDataEntity =
        CellDataEntity().apply {
            // The entity is filled in three steps, first the bucket time and granularity, then the
            // subscription and snapshot fields, then the snapshot-specific data.
            setAggregationInfo(dateTime, granularity)
            setCommonInfo(sdkSubscription.subscriptionId, cellSnapshot)
            setCustomData(cellSnapshot)
        }

    override fun deleteData(data: List<CellDataEntity>): Int {
        // Returns the count that deleteBatch reports for the ids of the given rows.
        return this.deleteBatch(data.map { it.id })
    }

    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<CellDataEntity> {
        return try {
            // Rows come in ascending _id order with at most limit of them, and both ends of the
            // aggregation window are inclusive.
            dao.queryBuilder()
                .limit(limit)
                .orderBy("_id", true).where()
                .between("aggregation_timestamp", startMillis, endMillis)
                .query()
        } catch (ex: SQLException) {
            emptyList()
        }
    }

    override fun getCellData(
        timestamp: Long,
        granularity: Int,
        cellSnapshot: CellSnapshot,
        sdkSubscription: SdkSubscription
    ): CellDataEntity? {
        return try {
            // A row matches only when all five columns agree, including sdk_version equal to the
            // literal 419, so rows holding any other value there are never found.
            dao.queryBuilder()
                .where()
                .eq("subscription_id", sdkSubscription.subscriptionId)
                .and()
                .eq("sdk_version", 419)
                .and()
                .eq("aggregation_timestamp", timestamp)
                .and()
                .eq("granularity", granularity)
                .and()
                .eq("key", cellSnapshot.key)
                .queryForFirst()
        } catch (ex: SQLException) {
            null
        }
    }


    override fun update(cellData: CellDataEntity) {
        // Writes the entity through saveRaw.
        saveRaw(cellData)
    }
}
