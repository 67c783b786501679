/*
 * Stores one YouTube test event as a row of the "youtube" table through OrmLite. The params,
 * result and opinion score are kept as JSON strings, the player error as an AdState value and the
 * origin as its integer value. setCustomData fills all of these from a YoutubeSyncableInfo, and
 * each getter decodes its column again on every call. The getters treat missing data in different
 * ways: params fall back to YoutubeParams.Empty, result and error stay null, and the opinion score
 * is handed to its parser as it is. The id comes from the row id of the base entity.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeParams
import com.zalrobex.sdk.core.domain.controller.kpi.youtube.model.YoutubeResult
import com.zalrobex.weplansdk.AdState
import com.zalrobex.weplansdk.Origin
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.ScoreEntity
import com.zalrobex.weplansdk.YoutubeEvent
import com.zalrobex.weplansdk.YoutubeSyncableInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "youtube")
class YoutubeEntity: EventSyncableEntity<YoutubeSyncableInfo>(), YoutubeEvent, ScoreEntity {
    @DatabaseField(columnName = Field.HOST_TEST_ID)
    private var hostTestId: String = ""

    @DatabaseField(columnName = Field.OPINION_SCORE)
    private var opinionScore: String? = null

    @DatabaseField(columnName = Field.PLAYER_ERROR)
    private var playerError: Int? = null

    @DatabaseField(columnName = Field.PARAMS)
    private var params: String? = null

    @DatabaseField(columnName = Field.RESULT)
    private var result: String? = null

    @DatabaseField(columnName = Field.VIDEO_ID)
    private var videoId: String = ""

    @DatabaseField(columnName = Field.ORIGIN)
    private var origin: Int = Origin.Unknown.value

    object Field {
        const val HOST_TEST_ID = "hostTestId"
        const val PLAYER_ERROR = "player_error"
        const val ORIGIN = "origin"
        const val PARAMS = "params"
        const val RESULT = "result"
        const val OPINION_SCORE = "opinion_score"
        const val VIDEO_ID = "videoId"
    }

    override fun getParams(): YoutubeParams {
        // Falls back to the empty params when nothing is stored or it can't be parsed
        return params?.let { YoutubeParams.fromJson(it) } ?: YoutubeParams.Empty
    }

    override fun getError(): AdState? {
        return playerError?.let { AdState.fromValue(it) }
    }

    override fun getResult(): YoutubeResult? {
        // Unlike getParams, there is no Empty fallback here, so callers must handle null.
        return result?.let { YoutubeResult.fromJson(it) }
    }

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJson(opinionScore)
    }

    override fun getIdVideo(): String {
        return videoId
    }

    override fun getGenBytesUsedEstimated(): Long {
        // Uses the default implementation from YoutubeEvent, named explicitly among the
        // supertypes.
        return super<YoutubeEvent>.getGenBytesUsedEstimated()
    }

    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        opinionScore = opinionScoreInfo.toJsonString()
    }

    override fun getHostTestId(): String {
        return hostTestId
    }

    override fun getOrigin(): Origin {
        return Origin.fromValue(origin)
    }

    override fun getId(): Int = getRowId()

    override fun setCustomData(syncableInfo: YoutubeSyncableInfo) {
        // The assignments are independent of one another, so their order does not matter; params
        // is always serialized, while result, error and opinionScore become null when the info
        // lacks them.
        origin = syncableInfo.getOrigin().value
        hostTestId = syncableInfo.getHostTestId()
        opinionScore = syncableInfo.getOpinionScore()?.toJsonString()
        videoId = syncableInfo.getIdVideo()
        params = syncableInfo.getParams().toJsonString()
        result = syncableInfo.getResult()?.toJsonString()
        playerError = syncableInfo.getError()?.value
    }
}
