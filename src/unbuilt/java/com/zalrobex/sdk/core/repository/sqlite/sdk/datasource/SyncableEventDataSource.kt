/*
 * Binds each event kind to its ORMLite entity and snapshot type on top of
 * SyncableEventSdkDataOrmLiteDataSource, which does the storage work. Each nested subclass passes
 * a factory lambda that builds a fresh empty entity of its own type for the base to use. Being
 * sealed, the direct kinds are fixed to those nested here, and a caller can branch over them by
 * type.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.SyncableEventSdkDataOrmLiteDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.GlobalThroughputEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.IndoorEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LatencyHttpEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.LocationCellEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PhoneCallEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.PingEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SpeedTestEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.TraceRouteEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.VideoEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.WebEntity
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.YoutubeEntity
import com.zalrobex.weplansdk.EventBatch
import com.zalrobex.weplansdk.GlobalThroughputSnapshot
import com.zalrobex.weplansdk.IndoorSnapshot
import com.zalrobex.weplansdk.ListenerHolder
import com.zalrobex.weplansdk.LocationCellLatest
import com.zalrobex.weplansdk.LocationCellSnapshot
import com.zalrobex.weplansdk.PhoneCallSnapshot
import com.zalrobex.weplansdk.PingSnapshot
import com.zalrobex.weplansdk.SdkSubscription
import com.zalrobex.weplansdk.Snapshot
import com.zalrobex.weplansdk.SpeedTestSnapshot
import com.zalrobex.weplansdk.TraceRouteSnapshot
import com.zalrobex.weplansdk.VideoSnapshot
import com.zalrobex.weplansdk.WebSnapshot
import com.zalrobex.weplansdk.YoutubeSnapshot

internal sealed class SyncableEventDataSource<out ENTITY: SyncableEntity<SNAPSHOT>, out SNAPSHOT: Snapshot>(
    context: Context,
    createModelInstance: () -> @UnsafeVariance ENTITY
) : SyncableEventSdkDataOrmLiteDataSource<ENTITY, SNAPSHOT>(context, createModelInstance) {

    internal class Indoor(context: Context):
        SyncableEventDataSource<IndoorEntity, IndoorSnapshot>(context, { IndoorEntity() })

    internal class Web(context: Context):
        SyncableEventDataSource<WebEntity, WebSnapshot>(context, { WebEntity() })

    /**
     * Abstract, so a concrete subclass is needed to create a Ping data source.
     */
    internal abstract class Ping(context: Context):
        SyncableEventDataSource<PingEntity, PingSnapshot>(context, { PingEntity() })

    internal class TraceRoute(context: Context):
        SyncableEventDataSource<TraceRouteEntity, TraceRouteSnapshot>(context, { TraceRouteEntity() })

    internal class Youtube(context: Context):
        SyncableEventDataSource<YoutubeEntity, YoutubeSnapshot>(context, { YoutubeEntity() })

    internal class Video(context: Context):
        SyncableEventDataSource<VideoEntity, VideoSnapshot>(context, { VideoEntity() })

    internal class PhoneCall(context: Context):
        SyncableEventDataSource<PhoneCallEntity, PhoneCallSnapshot>(context, { PhoneCallEntity() })

    internal class SpeedTest(context: Context):
        SyncableEventDataSource<SpeedTestEntity, SpeedTestSnapshot>(context, { SpeedTestEntity() })

    /**
     * It also implements ListenerHolder and stays abstract, so concrete subclasses must implement
     * getLatest along with any ListenerHolder members.
     */
    internal abstract class LocationCell(context: Context):
        SyncableEventDataSource<LocationCellEntity, LocationCellSnapshot>(context, { LocationCellEntity() }),
        ListenerHolder {
        // Redeclared as abstract, so every concrete LocationCell subclass must provide its own
        // implementation rather than inherit one. It may return null.
        abstract override fun getLatest(
            subscription: SdkSubscription,
            minDate: Long,
            nowMillis: Long,
            simId: Long,
            satelliteScanFrequencyFilter: String
        ): LocationCellLatest?
    }

    /**
     * Unlike the other kinds, the snapshot type is EventBatch rather than a dedicated snapshot
     * class, while the stored rows are still LatencyHttpEntity.
     */
    internal class LatencyHttp(context: Context):
        SyncableEventDataSource<LatencyHttpEntity, EventBatch>(context, { LatencyHttpEntity() })

    internal class GlobalThroughput(context: Context):
        SyncableEventDataSource<GlobalThroughputEntity, GlobalThroughputSnapshot>(context, { GlobalThroughputEntity() })
}
