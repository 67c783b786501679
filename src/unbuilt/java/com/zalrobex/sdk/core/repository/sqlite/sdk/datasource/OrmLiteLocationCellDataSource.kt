/*
 * Finds the newest location-cell event for one subscription, cell and geohash within a time
 * window, using the DAO from SyncableEventDataSource.LocationCell.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.weplansdk.SdkSubscription

import java.sql.SQLException

internal class OrmLiteLocationCellDataSource(context: Context) : SyncableEventDataSource.LocationCell(context) {

    override fun getLatest(
        sdkSubscription: SdkSubscription,
        startMillis: Long,
        endMillis: Long,
        cellId: Long,
        geohash: String): LocationCellEntity? {
        return try {
            // Sorting by timestamp descending with limit 1 leaves only the newest row in the
            // window, and firstOrNull turns an empty result into null. Only SQLException is caught
            // here.
            dao.queryBuilder()
                .limit(1)
                .orderBy("timestamp", false).where()
                    .between("timestamp", startMillis, endMillis).and()
                    .eq("subscription_id", sdkSubscription.subscriptionId).and()
                    .eq("cell_id", cellId).and()
                    .eq("geohash", geohash).query().firstOrNull()
        } catch (ex: SQLException) {
            null
        }
    }
}
