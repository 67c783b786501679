/*
 * Stores one web test event as a row of the "web" table through OrmLite. The analysis and the
 * opinion score are kept as JSON strings, and the origin is kept as its integer value.
 * setCustomData copies a WebSyncableInfo into these columns, and the getters parse them back on
 * each read, so nothing is cached. updateOpinionScore rewrites only the score column, and the id
 * comes from the row id of the base entity.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.Origin
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.ScoreEntity
import com.zalrobex.weplansdk.WebAnalysis
import com.zalrobex.weplansdk.WebEvent
import com.zalrobex.weplansdk.WebSyncableInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "web")
class WebEntity: EventSyncableEntity<WebSyncableInfo>(), WebEvent, ScoreEntity {
    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestId: String = ""

    @DatabaseField(columnName = Field.OPINION_SCORE)
    private var opinionScore: String? = null

    @DatabaseField(columnName = Field.WEB)
    private var web: String? = null

    @DatabaseField(columnName = Field.ORIGIN)
    private var kpiOrigin: Int = Origin.Unknown.value

    object Field {
        const val HOST_TEST_ID = "hostTestId"
        const val WEB = "web"
        const val ORIGIN = "origin"
        const val OPINION_SCORE = "opinion_score"
    }

    override fun getWebAnalysis(): WebAnalysis {
        // Falls back to the empty analysis when nothing is stored or it can't be parsed
        return web?.let { WebAnalysis.fromJson(it) } ?: WebAnalysis.Empty
    }

    override fun getOpinionScore(): OpinionScore? {
        // The nullable column is handed straight to OpinionScore.fromJson, so a missing score is
        // left to that parser.
        return OpinionScore.fromJson(opinionScore)
    }

    override fun getGenBytesUsedEstimated(): Long {
        // Takes the default implementation from WebEvent, chosen explicitly by name among the
        // supertypes.
        return super<WebEvent>.getGenBytesUsedEstimated()
    }

    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        opinionScore = opinionScoreInfo.toJsonString()
    }

    override fun getHostTestId(): String {
        return hostTestId
    }

    override fun getOrigin(): Origin {
        return Origin.fromValue(kpiOrigin)
    }

    override fun toDebugString(): String {
        return super<WebEvent>.toDebugString()
    }

    override fun getId(): Int = getRowId()

    override fun setCustomData(syncableInfo: WebSyncableInfo) {
        // Every column is overwritten, so a reused entity keeps nothing from its previous event;
        // web always gets a JSON string, while opinionScore becomes null when the info has no
        // score.
        hostTestId = syncableInfo.getHostTestId()
        kpiOrigin = syncableInfo.getOrigin().value
        opinionScore = syncableInfo.getOpinionScore()?.toJsonString()
        web = syncableInfo.getWebAnalysis().toJsonString()
    }
}
