/*
 * Reads the most recent ping row, using the DAO from SyncableEventDataSource.Ping.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity

import java.sql.SQLException

internal class OrmLitePingDataSource(context: Context) : SyncableEventDataSource.Ping(context) {

    override fun getLast(): PingEntity? {
        return try {
            // Descending timestamp order with limit 1 gives the latest ping; an empty table or a
            // SQLException gives null.
            dao.queryBuilder()
                .limit(1)
                .orderBy("timestamp", false)
                .query().firstOrNull()
        } catch (ex: SQLException) {
            null
        }
    }

}
