/*
 * Attaches an opinion score to stored test results on a background thread through `doAsync`.
 * `updateLastCallScore` targets the newest phone call row. `updateScore` walks every score type,
 * resolves a data source for it and updates the row matching the host id. Data sources are built
 * fresh from the context on each call.
 */
package com.zalrobex.sdk.core.repository.sqlite.score

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.score.datasource.BaseOpinionScoreDataSource
import com.zalrobex.utils.async.doAsync
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.OpinionScoreDataSource
import com.zalrobex.weplansdk.OpinionScoreType
import com.zalrobex.weplansdk.ScoreEntity

class DefaultScoreRepository(private val context: Context) {

    fun updateLastCallScore(opinionScore: OpinionScore) {
        doAsync {
            BaseOpinionScoreDataSource.PhoneCall(context).apply {
                // `getLast` returns null for an empty table or a failed query, so in either case
                // nothing is updated.
                getLast()?.run {
                    this.updateOpinionScore(opinionScore)
                    // `update` upserts through `createOrUpdate` and swallows any error, so a
                    // failed write goes unreported here.
                    update(this)
                }
            }
        }
    }

    fun updateScore(hostId: String, opinionScore: OpinionScore) {
        doAsync {
            // Every type is tried, so a host id present in several tables updates the first
            // matching row in each of them.
            OpinionScoreType.getAll().forEach {
                getSource(it)?.run {
                    this.getByHostId(hostId)?.run {
                        this.updateOpinionScore(opinionScore)
                        update(this)
                    }
                }
            }
        }
    }

    /**
     * The `when` has no else and is used as an expression, so a new `OpinionScoreType` value
     * cannot compile until it gets a branch here.
     */
    private fun getSource(scoreType: OpinionScoreType): OpinionScoreDataSource<ScoreEntity>? {
        return when(scoreType) {
            OpinionScoreType.LatencyHttp -> BaseOpinionScoreDataSource.LatencyHttp(context)
            OpinionScoreType.Ping -> BaseOpinionScoreDataSource.Ping(context)
            OpinionScoreType.SpeedTest -> BaseOpinionScoreDataSource.SpeedTest(context)
            OpinionScoreType.TraceRoute -> BaseOpinionScoreDataSource.TraceRoute(context)
            OpinionScoreType.Video -> BaseOpinionScoreDataSource.Video(context)
            OpinionScoreType.WebAnalysis -> BaseOpinionScoreDataSource.Web(context)
            OpinionScoreType.Youtube -> BaseOpinionScoreDataSource.Youtube(context)

            // Types without a stored score entity
            OpinionScoreType.LocationGroup,
            OpinionScoreType.ScanWifi,
            OpinionScoreType.CellData,
            OpinionScoreType.GlobalThrouhput,
            OpinionScoreType.Indoor,
            OpinionScoreType.LocationCell,
            OpinionScoreType.PhoneCall,
            OpinionScoreType.SubscriptionInfo -> OpinionScoreDataSource.EmptyOpinionScoreDataSource()
        }
    }
}
