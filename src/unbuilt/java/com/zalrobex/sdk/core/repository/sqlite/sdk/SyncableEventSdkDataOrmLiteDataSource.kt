/*
 * Turns a snapshot into a new stored row. The factory creates a blank entity, which is filled with
 * subscription id and common snapshot fields, then custom data, and passed to `saveRaw`. The
 * factory also runs once in the constructor solely to obtain the entity class.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk

import android.content.Context
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SyncableEntity
import com.zalrobex.weplansdk.SdkSubscription
import com.zalrobex.weplansdk.Snapshot
import com.zalrobex.weplansdk.SnapshotSaver

abstract class SyncableEventSdkDataOrmLiteDataSource<RAW : SyncableEntity<SNAPSHOT>, SNAPSHOT : Snapshot>(
        context: Context,
        private val createModelInstance: () -> RAW
) : SyncableSdkDataOrmLiteDataSource<RAW, SNAPSHOT>(context, createModelInstance().javaClass), SnapshotSaver<SNAPSHOT> {

    override fun save(snapshot: SNAPSHOT, sdkSubscription: SdkSubscription) {
        // A fresh instance per save keeps successive snapshots from overwriting one shared object.
        val rawData = createModelInstance().apply {
            this.setCommonInfo(sdkSubscription.subscriptionId, snapshot)
            this.setCustomData(snapshot)
        }
        saveRaw(rawData)
    }
}
