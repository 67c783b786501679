/*
 * Stores location groups as rows tied to a subscription id, and reads them back either in id order
 * over a start-time window or as the single latest group. Removal works either by raw id list or
 * by entities, and both paths go through deleteBatch.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationGroupEntity
import com.zalrobex.weplansdk.LocationGroup
import com.zalrobex.weplansdk.LocationGroupDataSource
import com.zalrobex.weplansdk.SdkSubscription

import java.sql.SQLException

internal class SqlLocationGroupDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<LocationGroupEntity>(context, LocationGroupEntity::class.java),
    LocationGroupDataSource {

    override fun deleteById(idList: List<Int>): Int {
        // The ids go straight to deleteBatch, and its count is returned.
        return deleteBatch(idList)
    }

    override fun deleteData(data: List<LocationGroupEntity>): Int {
        return this.deleteBatch(data.map { it.id })
    }

    override fun getData(startMillis: Long, endMillis: Long, limit: Long): List<LocationGroupEntity> {
        return try {
            // At most limit rows are returned, in ascending _id order, whose timestamp_start falls
            // inclusively inside the window.
            dao.queryBuilder()
                .limit(limit)
                .orderBy("_id", true).where()
                .between("timestamp_start", startMillis, endMillis)
                .query()
        } catch (ex: SQLException) {
            emptyList()
        }
    }

    override fun getLast(): LocationGroupEntity? {
        return try {
            // The group with the greatest timestamp_start is picked; both an empty table and a
            // SQLException end in the empty list and so return null.
            dao.queryBuilder()
                .limit(1)
                .orderBy("timestamp_start", false)
                .query()
        } catch (ex: SQLException) {
            emptyList()
        }.let {
            if (it.isNotEmpty()) {
                it[0]
            } else {
                null
            }
        }
    }

    override fun save(locationGroup: LocationGroup, sdkSubscription: SdkSubscription) {
        // A new entity is built from the subscription id and the group on each call and written
        // with saveRaw.
        saveRaw(LocationGroupEntity().invoke(sdkSubscription.subscriptionId, locationGroup))
    }
}
