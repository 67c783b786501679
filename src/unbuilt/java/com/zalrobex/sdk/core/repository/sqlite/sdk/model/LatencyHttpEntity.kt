/*
 * Maps one HTTP latency event onto the latency_http table through ORMLite, keeping its structured
 * parts as JSON text columns. setCustomData serializes parts of an incoming EventBatch into the
 * info, params and test point columns, and the getters parse those strings back on every call, so
 * each read builds fresh objects. Params and test point fall back to their Default values when the
 * column is null, while the info getter returns null in that case.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.BatchConfig
import com.zalrobex.weplansdk.BatchFactory
import com.zalrobex.weplansdk.EventBatch
import com.zalrobex.weplansdk.EventBatcher
import com.zalrobex.weplansdk.EventOrigin
import com.zalrobex.weplansdk.LatencyHttpEvent
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.ScoreEntity
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "latency_http")
class LatencyHttpEntity : EventSyncableEntity<EventBatch>(), LatencyHttpEvent, ScoreEntity {

    /**
     * Column names shared by the annotations below, so the table schema and any query that names a
     * column use the same strings.
     */
    object Field {
        const val ORIGIN = "origin"
        const val HOST_TEST_ID = "hostTestId"
        const val OPINION_SCORE = "opinion_score"
        const val PARAMS = "params"
        const val TEST_POINT = "test_point"
        const val INFO = "info"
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
     * The origin is kept as its int code; a row that never had an origin written reads back
     * through getOrigin as EventOrigin.Unknown.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var originCode: Int = EventOrigin.Unknown.value

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    override var hostTestId: String = ""
        private set

    @DatabaseField(columnName = Field.PARAMS)
    private var paramsJson: String? = null

    @DatabaseField(columnName = Field.TEST_POINT)
    private var testPointJson: String? = null

    @DatabaseField(columnName = Field.INFO)
    private var info: String? = null

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJson(opinionScoreJson)
    }

    override fun getLatencyHttpInfo(): BatchConfig? {
        // A null info column short-circuits to null without calling the parser.
        return info?.run { BatchConfig.fromJson(this) }
    }

    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        // Overwrites any stored score; only its JSON text is kept, and getOpinionScore parses it
        // again on each read.
        this.opinionScoreJson = opinionScoreInfo.toJsonString()
    }

    /**
     * Writes only the info, params and test point columns, each from its own part of the batch.
     */
    override fun setCustomData(syncableInfo: EventBatch) {
        this.info = syncableInfo.latencyHttpInfo?.toJsonString()
        this.paramsJson = syncableInfo.params.toJsonString()
        this.testPointJson = syncableInfo.testPoint.toJsonString()
    }

    override fun getParams(): EventBatcher {
        // Parsed again on every call, so callers get a new object each time rather than a shared
        // cached one.
        return paramsJson?.let { EventBatcher.fromJson(it) } ?: EventBatcher.Default
    }

    override fun getTestPoint(): BatchFactory {
        return testPointJson?.let { BatchFactory.fromJson(it) } ?: BatchFactory.Default
    }

    override fun getOrigin(): EventOrigin {
        return EventOrigin.fromValue(originCode)
    }
}
