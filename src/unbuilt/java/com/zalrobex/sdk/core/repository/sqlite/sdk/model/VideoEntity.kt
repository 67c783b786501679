/*
 * Persists a video test in the video table, with the host test id and origin code as plain columns
 * and the video analysis and opinion score as JSON. setCustomData fills all four from a VideoInfo,
 * and getVideoAnalysis parses the video column back, returning VideoAnalysis.Default when the
 * column is null. The origin code is mapped back to an EventOrigin on each read.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.weplansdk.EventOrigin
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.ScoreEntity
import com.zalrobex.weplansdk.VideoAnalysis
import com.zalrobex.weplansdk.VideoEvent
import com.zalrobex.weplansdk.VideoInfo
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "video")
class VideoEntity : EventSyncableEntity<VideoInfo>(), VideoEvent, ScoreEntity {

    object Field {
        const val ORIGIN = "origin"
        const val HOST_TEST_ID = "hostTestId"
        const val OPINION_SCORE = "opinion_score"
        const val VIDEO = "video"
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
     * Holds the origin as its int code under the shared origin column name; getOrigin maps it
     * back, and a row never given an origin reads as EventOrigin.Unknown.
     */
    @DatabaseField(columnName = Field.ORIGIN)
    private var kpiOrigin: Int = EventOrigin.Unknown.value

    @DatabaseField(columnName = Field.HOST_TEST_ID)
    override var hostTestId: String = ""
        private set

    @DatabaseField(columnName = Field.VIDEO) //VideoAnalysis
    private var video: String? = null

    override fun getOpinionScore(): OpinionScore? {
        return OpinionScore.fromJson(opinionScoreJson)
    }

    override fun updateOpinionScore(opinionScoreInfo: OpinionScore) {
        this.opinionScoreJson = opinionScoreInfo.toJsonString()
    }

    override fun setCustomData(syncableInfo: VideoInfo) {
        this.hostTestId = syncableInfo.hostTestId
        this.kpiOrigin = syncableInfo.origin.value
        // A null score in the incoming info clears any score already stored.
        this.opinionScoreJson = syncableInfo.opinionScore?.toJsonString()
        // Serialized without a null check, so every setCustomData call replaces the stored
        // analysis.
        this.video = syncableInfo.videoAnalysis.toJsonString()
    }

    override fun getVideoAnalysis(): VideoAnalysis {
        return video?.let { VideoAnalysis.fromJson(it) } ?: VideoAnalysis.Default
    }

    override fun getOrigin(): EventOrigin {
        return EventOrigin.fromValue(kpiOrigin)
    }
}
