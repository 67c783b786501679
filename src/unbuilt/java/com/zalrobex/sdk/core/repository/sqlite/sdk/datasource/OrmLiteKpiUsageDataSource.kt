/*
 * Stores per-KPI usage rows keyed by KPI key, connection type and timestamp, through the inherited
 * OrmLite DAO. Callers build an entity with create, find or build the row for a slot with get, and
 * add counters with addUsage, which writes the row at once. updateAnalyticsUsage then brings the
 * analytics counters up to the plain totals on the same row. The query methods either return the
 * matching rows or, when a query throws, an empty list or null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.KpiUsageEntity
import com.zalrobex.weplansdk.KpiUsageDataSource

internal class OrmLiteKpiUsageDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<KpiUsageEntity>(context, KpiUsageEntity::class.java), KpiUsageDataSource {

    override fun create(kpiKey: String, timestamp: Long, connectionType: Int): KpiUsageEntity {
        return KpiUsageEntity().apply {
            initData(
                kpiKey,
                timestamp,
                connectionType
            )
        }
    }

    /**
     * Only the ids are passed to deleteBatch, and its result is discarded, so the caller cannot
     * tell how many rows went.
     */
    override fun delete(dataList: List<KpiUsageEntity>) {
        super.deleteBatch(dataList.map { it.id })
    }

    /**
     * All three columns must match exactly, and queryForFirst gives the first match or null.
     */
    override fun get(kpiKey: String, connectionType: Int, timestamp: Long): KpiUsageEntity? {
        return try {
            dao.queryBuilder().where().eq("kpi", kpiKey).and()
                .eq("connection", connectionType).and()
                .eq("timestamp", timestamp).queryForFirst()
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * The comparison is strict: a row stamped exactly at timestamp is not returned.
     */
    override fun getDataBefore(timestamp: Long): List<KpiUsageEntity> =
        try {
            dao.queryBuilder().where()
                .lt("timestamp", timestamp)
                .query()
        } catch (ex: Exception) {
            emptyList()
        }

    /**
     * BETWEEN includes both ends, so rows stamped exactly at timestampStart or timestampEnd are
     * included.
     */
    override fun getPeriod(
        kpiKey: String,
        connectionType: Int,
        timestampStart: Long,
        timestampEnd: Long
    ): List<KpiUsageEntity> {
        return try {
            dao.queryBuilder().where()
                .eq("kpi", kpiKey)
                .and()
                .eq("connection", connectionType)
                .and()
                .between("timestamp", timestampStart, timestampEnd)
                .query()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    /**
     * Same as the overload above, but rows of every connection type for the key are returned
     * together.
     */
    override fun getPeriod(
        kpiKey: String,
        timestampStart: Long,
        timestampEnd: Long
    ): List<KpiUsageEntity> {
        return try {
            dao.queryBuilder().where()
                .eq("kpi", kpiKey)
                .and()
                .between("timestamp", timestampStart, timestampEnd)
                .query()
        } catch (ex: Exception) {
            emptyList()
        }
    }

    override fun addUsage(
        data: KpiUsageEntity,
        eventCount: Int,
        eventGeoCount: Int,
        bytesGen: Long,
        bytesSync: Long,
        duration: Long,
        foregroundDuration: Long,
        launches: Int
    ) {
        // All six analytics arguments are fixed at 0, so this call only moves the plain counters;
        // updateAnalyticsUsage handles the analytics side.
        data.addConsumption(
            eventCount = eventCount,
            eventGeoCount = eventGeoCount,
            bytesGen = bytesGen,
            bytesSync = bytesSync,
            bytesAnalyticsGen = 0,
            bytesAnalyticsSync = 0,
            eventAnalyticsCount = 0,
            eventAnalyticsGeoCount = 0,
            duration = duration,
            appHostForegroundDuration = foregroundDuration,
            appHostLaunches = launches,
            durationAnalytics = 0,
            appHostForegroundDurationAnalytics = 0,
            appHostLaunchesAnalytics = 0
        )
        // The row is written right after the counters change, so no separate save call is needed.
        saveRaw(data)
    }

    override fun updateAnalyticsUsage(data: KpiUsageEntity) {
        // Each analytics argument is the plain total minus its analytics counterpart. For example,
        // bytesGen 500 and bytesAnalyticsGen 300 passes 200. The plain counters get 0, so only the
        // analytics side moves.
        data.addConsumption(
            eventCount = 0,
            eventGeoCount = 0,
            bytesGen = 0,
            bytesSync = 0,
            bytesAnalyticsGen = data.bytesGen - data.bytesAnalyticsGen,
            bytesAnalyticsSync = data.bytesSync - data.bytesAnalyticsSync,
            eventAnalyticsCount = data.eventCount - data.eventAnalyticsCount,
            eventAnalyticsGeoCount = data.eventGeoCount - data.eventGeoAnalyticsCount,
            duration = 0,
            appHostForegroundDuration = 0,
            appHostLaunches = 0,
            durationAnalytics = data.duration - data.durationAnalytics,
            appHostForegroundDurationAnalytics = data.appHostForegroundDuration - data.appHostForegroundDurationAnalytics,
            appHostLaunchesAnalytics = data.appHostLaunches - data.appHostLaunchesAnalytics
        )

        saveRaw(data)
    }
}
