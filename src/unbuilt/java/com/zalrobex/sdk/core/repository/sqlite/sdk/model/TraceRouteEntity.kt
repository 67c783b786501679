/*
 * Stores one traceroute run in the traceroute table, keeping the destination and host test id as
 * plain text and the params, result, error, analysis and opinion score as JSON strings.
 * setCustomData copies all of them from a TraceRouteInfo in one pass, and the getters parse each
 * column on demand. Params fall back to TraceRouteParams.Default when unset, whereas result, error
 * and analysis come back as null when their column is null. A stored run can therefore carry a
 * result, an error, both or neither.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteAnalysis
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteError
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.model.TraceRouteResult
import com.zalrobex.sdk.core.domain.controller.kpi.traceroute.settings.TraceRouteParams
import com.zalrobex.weplansdk.EventOrigin
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.ScoreEntity
import com.zalrobex.weplansdk.TraceRouteEvent
import com.zalrobex.weplansdk.TraceRouteInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "traceroute")
class TraceRouteEntity : EventSyncableEntity<TraceRouteInfo>(),
    TraceRouteEvent, ScoreEntity {

    object Field {
        const val ORIGIN = "origin"
        const val HOST_TEST_ID = "hostTestId"
        const val OPINION_SCORE = "opinion_score"
        const val DESTINATION = "destination"
        const val PARAMS = "params"
        const val RESULT = "result"
        const val ERROR = "error"
        const val ANALYSIS = "analysis"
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
     * Stored as the enum's int code; getOrigin maps it back, and a row never given an origin reads
     * as EventOrigin.Unknown.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var originCode: Int = EventOrigin.Unknown.value

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    override var hostTestId: String = ""
        private set

    /**
     * Plain text column that starts empty and is set only through setCustomData.
     */
    @DatabaseField(columnName = Field.DESTINATION)
    override var destination: String = ""
        private set

    @DatabaseField(columnName = Field.PARAMS) //TraceRouteParams
    private var paramsJson: String? = null

    @DatabaseField(columnName = Field.RESULT) //TraceRouteResult
    private var resultJson: String? = null

    @DatabaseField(columnName = Field.ERROR) //TraceRouteError
    private var errorJson: String? = null

    @DatabaseField(columnName = Field.ANALYSIS) //TraceRouteAnalysis
    private var analysisJson: String? = null

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJson(opinionScoreJson)
    }

    /**
     * Overwrites any stored score; setCustomData can later replace or clear it again.
     */
    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        this.opinionScoreJson = opinionScoreInfo.toJsonString()
    }

    override fun setCustomData(syncableInfo: TraceRouteInfo) {
        this.hostTestId = syncableInfo.hostTestId
        this.originCode = syncableInfo.origin.value
        // A null score in the incoming info clears any score already stored.
        this.opinionScoreJson = syncableInfo.opinionScore?.toJsonString()
        this.destination = syncableInfo.destination
        this.paramsJson = syncableInfo.params.toJsonString()
        // Result, error and analysis are each optional and written independently; a null source
        // leaves its column null, which the matching getter returns as null.
        this.resultJson = syncableInfo.result?.toJsonString()
        this.errorJson = syncableInfo.error?.toJsonString()
        this.analysisJson = syncableInfo.analysis?.toJsonString()
    }

    override fun getParams(): TraceRouteParams {
        // Parsed on every call; a missing params column yields the Default instance rather than
        // null.
        return paramsJson?.let { TraceRouteParams.fromJson(it) } ?: TraceRouteParams.Default
    }

    override fun getResult(): TraceRouteResult? {
        return resultJson?.let { TraceRouteResult.fromJson(it) }
    }

    override fun getError(): TraceRouteError? {
        return errorJson?.let { TraceRouteError.fromJson(it) }
    }

    override fun getAnalysis(): TraceRouteAnalysis? {
        return analysisJson?.let { TraceRouteAnalysis.fromJson(it) }
    }

    override fun getOrigin(): EventOrigin {
        return EventOrigin.fromValue(originCode)
    }
}
