/*
 * Binds each score-bearing entity class to the SDK database helper, giving one concrete data
 * source per test kind. Each nested class passes its own entity `Class`, so the inherited DAO is
 * opened for that entity's table. The repository picks one of these per score type, and uses
 * `PhoneCall` for last-call scoring.
 */
package com.zalrobex.sdk.core.repository.sqlite.score.datasource

import android.content.Context
import com.zalrobex.sdk.core.database.sdk.SdkDatabaseHelper
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LatencyHttpEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity
import com.zalrobex.weplansdk.ScoreEntity

/**
 * The private constructor means only the nested classes below can extend this type. The helper
 * always comes from `SdkDatabaseHelper.getInstance(context)`.
 */
abstract class BaseOpinionScoreDataSource<RAW : ScoreEntity> private constructor(
        context: Context,
        typeParameterClass: Class<RAW>
): DefaultOpinionScoreDataSource<RAW>(typeParameterClass, SdkDatabaseHelper.getInstance(context)) {

    class LatencyHttp(context: Context) : BaseOpinionScoreDataSource<LatencyHttpEntity>(context, LatencyHttpEntity::class.java)

    class Ping(context: Context) : BaseOpinionScoreDataSource<PingEntity>(context, PingEntity::class.java)

    class SpeedTest(context: Context) : BaseOpinionScoreDataSource<SpeedTestEntity>(context, SpeedTestEntity::class.java)

    class TraceRoute(context: Context) : BaseOpinionScoreDataSource<TraceRouteEntity>(context, TraceRouteEntity::class.java)

    class Video(context: Context) : BaseOpinionScoreDataSource<VideoEntity>(context, VideoEntity::class.java)

    class Web(context: Context) : BaseOpinionScoreDataSource<WebEntity>(context, WebEntity::class.java)

    class Youtube(context: Context) : BaseOpinionScoreDataSource<YoutubeEntity>(context, YoutubeEntity::class.java)

    /**
     * `getSource` maps the PhoneCall score type to the empty source, so this class is reached only
     * through `updateLastCallScore`.
     */
    class PhoneCall(context: Context) : BaseOpinionScoreDataSource<PhoneCallEntity>(context, PhoneCallEntity::class.java)
}
