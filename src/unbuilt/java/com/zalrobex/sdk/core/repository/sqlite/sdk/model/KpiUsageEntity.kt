/*
 * Each row holds a KPI key, a timestamp and a connection code, together with running totals of
 * events, bytes, durations and launches, and exposes them through KpiUsage. A caller sets the
 * identifying fields with initData, then folds in increments with addConsumption, which adds each
 * argument to its column. Metadata and connection are derived lazily from the stored key and code
 * and cached on first read, so initData must run before either is read.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.ConnectionType
import com.zalrobex.weplansdk.KpiMetadata
import com.zalrobex.weplansdk.KpiUsage
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "kpi_usage")
internal class KpiUsageEntity : KpiUsage {
    object Field {
        const val ID = "_id"
        const val TIMESTAMP = "timestamp"
        const val KPI = "kpi"

        const val EVENT_COUNT = "event_count"
        const val EVENT_GEO_COUNT = "event_geo_count"
        const val BYTES_GEN = "bytes_gen"
        const val BYTES_SYNC = "bytes_sync"

        const val BYTES_ANALYTICS_GEN = "bytes_analytics_gen"
        const val BYTES_ANALYTICS_SYNC = "bytes_analytics_sync"
        const val COUNT_ANALYTICS_EVENT = "count_analytics_event"
        const val COUNT_GEO_ANALYTICS_EVENT = "count_geo_analytics_event"

        const val CONNECTION = "connection"
        const val DURATION = "duration"

        const val DURATION_FOREGROUND = "duration_foreground"
        const val LAUNCHES = "launches"

        const val DURATION_ANALYTICS = "duration_analytics"

        const val DURATION_FOREGROUND_ANALYTICS = "duration_foreground_analytics"
        const val LAUNCHES_ANALYTICS = "launches_analytics"
    }

    /**
     * generatedId lets the database assign the id on insert, and allowGeneratedIdInsert also lets
     * a row be inserted with an id already set.
     */
    @DatabaseField(allowGeneratedIdInsert = true, columnName = Field.ID, generatedId = true)
    val id: Int = 0

    @DatabaseField(columnName = Field.TIMESTAMP)
    private var timestamp: Long = 0

    @DatabaseField(columnName = Field.KPI)
    private var kpi: String = ""

    /**
     * Computed on each read from the stored timestamp and converted with toLocalDate.
     */
    override val date: WeplanDate get() = WeplanDate(timestamp).toLocalDate()

    @DatabaseField(columnName = Field.CONNECTION)
    private var connectionType: Int = 0

    /**
     * The overridden totals have a public getter through KpiUsage but a private setter, so outside
     * code changes them only through addConsumption.
     */
    @DatabaseField(columnName = Field.EVENT_COUNT)
    override var eventCount: Int = 0
        private set

    @DatabaseField(columnName = Field.EVENT_GEO_COUNT)
    override var eventGeoCount: Int = 0
        private set

    @DatabaseField(columnName = Field.BYTES_GEN)
    override var bytesGen: Long = 0
        private set

    @DatabaseField(columnName = Field.BYTES_SYNC)
    override var bytesSync: Long = 0
        private set

    @DatabaseField(columnName = Field.BYTES_ANALYTICS_GEN)
    override var bytesAnalyticsGen: Long = 0
        private set

    @DatabaseField(columnName = Field.BYTES_ANALYTICS_SYNC)
    override var bytesAnalyticsSync: Long = 0
        private set

    @DatabaseField(columnName = Field.COUNT_GEO_ANALYTICS_EVENT)
    private var countGeoAnalyticsEvent: Int = 0

    @DatabaseField(columnName = Field.COUNT_ANALYTICS_EVENT)
    private var countAnalyticsEvents: Int = 0

    @DatabaseField(columnName = Field.DURATION)
    override var duration: Long = 0
        private set

    @DatabaseField(columnName = Field.DURATION_FOREGROUND)
    private var durationForeground: Long = 0

    @DatabaseField(columnName = Field.LAUNCHES)
    private var launches: Int = 0

    @DatabaseField(columnName = Field.DURATION_ANALYTICS)
    override var durationAnalytics: Long = 0
        private set

    @DatabaseField(columnName = Field.DURATION_FOREGROUND_ANALYTICS)
    private var durationForegroundAnalytics: Long = 0

    @DatabaseField(columnName = Field.LAUNCHES_ANALYTICS)
    private var launchesAnalytics: Int = 0

    /**
     * Resolved from kpi on first read and cached for the object's lifetime. Reading kpiMetaData
     * before initData would fix the metadata for the empty key.
     */
    private val kpiMetaDataLazy = lazy { KpiMetadata.fromKey(kpi) }
    override val kpiMetaData: KpiMetadata get() = kpiMetaDataLazy.value

    /**
     * Sets the identifying values only and leaves every total as it is, so calling it on a loaded
     * row keeps its accumulated counts.
     */
    fun initData(kpiKey: String, timestamp: Long, connectionType: Int) {
        this.kpi = kpiKey
        this.timestamp = timestamp
        this.connectionType = connectionType
    }

    /**
     * Each argument is added to the matching total rather than stored; for example, eventCount 3
     * plus a call with eventCount 2 leaves 5. The Int and Long totals wrap around on overflow, as
     * Kotlin arithmetic does, and negative arguments decrease them.
     */
    fun addConsumption(
        eventCount: Int,
        eventGeoCount: Int,
        bytesGen: Long,
        bytesSync: Long,
        bytesAnalyticsGen: Long,
        bytesAnalyticsSync: Long,
        countAnalyticsEvent: Int,
        countGeoAnalyticsEvent: Int,
        duration: Long,
        durationForeground: Long,
        launches: Int,
        durationAnalytics: Long,
        durationForegroundAnalytics: Long,
        launchesAnalytics: Int
    ) {
        this.eventCount += eventCount
        this.eventGeoCount += eventGeoCount
        this.bytesGen += bytesGen
        this.bytesSync += bytesSync
        this.bytesAnalyticsGen += bytesAnalyticsGen
        this.bytesAnalyticsSync += bytesAnalyticsSync
        this.countAnalyticsEvents += countAnalyticsEvent
        this.countGeoAnalyticsEvent += countGeoAnalyticsEvent
        this.duration += duration
        this.durationForeground += durationForeground
        this.launches += launches
        this.durationAnalytics += durationAnalytics
        this.durationForegroundAnalytics += durationForegroundAnalytics
        this.launchesAnalytics += launchesAnalytics
    }

    /**
     * Cached like kpiMetaData, so initData must set the connection code before connection is first
     * read.
     */
    private val connectionLazy: Lazy<ConnectionType> = lazy { ConnectionType.fromValue(connectionType) }
    override val connection: ConnectionType get() = connectionLazy.value

    /**
     * These read-only views map the interface's names onto the private columns; for example,
     * appHostLaunches returns the launches total.
     */
    override val eventAnalyticsCount: Int
        get() = countAnalyticsEvents
    override val eventGeoAnalyticsCount: Int
        get() = countGeoAnalyticsEvent
    override val appHostForegroundDuration: Long
        get() = durationForeground
    override val appHostForegroundDurationAnalytics: Long
        get() = durationForegroundAnalytics
    override val appHostLaunches: Int
        get() = launches
    override val appHostLaunchesAnalytics: Int
        get() = launchesAnalytics

}
