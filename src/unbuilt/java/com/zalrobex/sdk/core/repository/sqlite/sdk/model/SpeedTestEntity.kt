/*
 * Persists one speed test in the speedtest table, storing each nested result as a JSON string
 * column. setCustomData copies the host test id, origin code, opinion score, test point, config
 * and four measurement results out of a SpeedTestInfo, and the getters reverse that by parsing the
 * columns. getSpeedTest returns an anonymous SpeedTest whose properties are parsed when that
 * object is built, so a later change to the entity does not alter a snapshot already handed out.
 * Config and test point fall back to Default values when empty, while each measurement stays null
 * when its column is null.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.TestPoint
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download.DownloadSpeedTestStreamResult
import com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload.UploadSpeedTestStreamResult
import com.zalrobex.weplansdk.BatchConfig
import com.zalrobex.weplansdk.EventOrigin
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.PingIcmp
import com.zalrobex.weplansdk.ScoreEntity
import com.zalrobex.weplansdk.SpeedTest
import com.zalrobex.weplansdk.SpeedTestConfig
import com.zalrobex.weplansdk.SpeedTestEvent
import com.zalrobex.weplansdk.SpeedTestInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "speedtest")
class SpeedTestEntity : EventSyncableEntity<SpeedTestInfo>(),
    SpeedTestEvent, ScoreEntity {

    object Field {
        const val ORIGIN = "origin"
        const val HOST_TEST_ID = "hostTestId"
        const val OPINION_SCORE = "opinion_score"
        const val SERVER = "server"
        const val CONFIG = "config"
        const val PING_ICMP = "ping_icmp"
        const val PING = "ping"
        const val DOWNLOAD = "download"
        const val UPLOAD = "upload"
    }

    /**
     * Exposes the row key under the name the event interface expects; it stays 0 until the
     * database has assigned one.
     */
    val id: Int
        get() = rowId

    @DatabaseField(columnName = Field.OPINION_SCORE)
    private var opinionScoreJson: String? = null

    /**
     * Stored as the enum's int code and mapped back by getOrigin; a row never given an origin
     * reads back as EventOrigin.Unknown.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var originCode: Int = EventOrigin.Unknown.value

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    override var hostTestId: String = ""
        private set

    @DatabaseField(columnName = Field.SERVER) //TestPoint
    private var server: String? = null

    /**
     * Serialized SpeedTestConfig; getConfig substitutes SpeedTestConfig.Default when this is null.
     */
    @DatabaseField(columnName = Field.CONFIG)
    private var configJson: String? = null

    @DatabaseField(columnName = Field.PING_ICMP)
    private var pingIcmp: String? = null

    /**
     * Holds the HTTP latency measurement serialized from a BatchConfig; getSpeedTest exposes it as
     * latencyHttpInfo.
     */
    @DatabaseField(columnName = Field.PING)
    private var ping: String? = null

    @DatabaseField(columnName = Field.DOWNLOAD)
    private var download: String? = null

    @DatabaseField(columnName = Field.UPLOAD)
    private var upload: String? = null

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJson(opinionScoreJson)
    }

    override fun getSpeedTest(): SpeedTest {
        // Stored results are parsed once when the snapshot object is created
        return object : SpeedTest {
            override val pingIcmpInfo: PingIcmp? =
                pingIcmp?.let { PingIcmp.fromJson(it) }
            /**
             * The explicit receiver names the entity's ping column from inside the anonymous
             * object.
             */
            override val latencyHttpInfo: BatchConfig? =
                this@SpeedTestEntity.ping?.let { BatchConfig.fromJson(it) }
            override val downloadResult: DownloadSpeedTestStreamResult? =
                download?.let { DownloadSpeedTestStreamResult.fromJson(it) }
            override val uploadResult: UploadSpeedTestStreamResult? =
                upload?.let { UploadSpeedTestStreamResult.fromJson(it) }
        }
    }

    /**
     * Overwrites any stored score with the given one; setCustomData can also replace or clear this
     * column.
     */
    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        this.opinionScoreJson = opinionScoreInfo.toJsonString()
    }

    override fun setCustomData(syncableInfo: SpeedTestInfo) {
        hostTestId = syncableInfo.hostTestId
        originCode = syncableInfo.origin.value
        // A null score in the incoming info clears any score already stored here, while
        // updateOpinionScore always writes one.
        opinionScoreJson = syncableInfo.opinionScore?.toJsonString()
        server = syncableInfo.testPoint.toJsonString()
        configJson = syncableInfo.config.toJsonString()

        // Each measurement is optional and written on its own, so a test without, say, an upload
        // phase leaves the upload column null and getSpeedTest reports uploadResult as null.
        pingIcmp = syncableInfo.speedTest.pingIcmpInfo?.toJsonString()
        ping = syncableInfo.speedTest.latencyHttpInfo?.toJsonString()
        download = syncableInfo.speedTest.downloadResult?.toJsonString()
        upload = syncableInfo.speedTest.uploadResult?.toJsonString()

    }

    override fun getConfig(): SpeedTestConfig {
        return configJson?.let { SpeedTestConfig.fromJson(it) } ?: SpeedTestConfig.Default
    }

    override fun getTestPoint(): TestPoint {
        // A null server column yields TestPoint.Default instead of null, so callers always get a
        // test point object.
        return server?.let { TestPoint.fromJson(it) } ?: TestPoint.Default
    }

    override fun getOrigin(): EventOrigin {
        return EventOrigin.fromValue(originCode)
    }
}
