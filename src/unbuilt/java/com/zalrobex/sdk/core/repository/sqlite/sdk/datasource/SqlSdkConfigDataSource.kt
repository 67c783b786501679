/*
 * Converts an SdkConfig into an entity and saves it through saveRaw, and reads back the first
 * stored config row with getFirst.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.datasource

import android.content.Context

import com.zalrobex.sdk.core.repository.sqlite.sdk.SdkDataOrmLiteBasicDataSource
import com.zalrobex.sdk.core.repository.sqlite.sdk.model.SdkConfigEntity
import com.zalrobex.weplansdk.SdkConfig
import com.zalrobex.weplansdk.SdkConfigDataSource

internal class SqlSdkConfigDataSource(context: Context) : SdkDataOrmLiteBasicDataSource<SdkConfigEntity>(context, SdkConfigEntity::class.java),
    SdkConfigDataSource {

    override fun create(config: SdkConfig): SdkConfigEntity {
        return SdkConfigEntity().invoke(config)
    }

    override fun get(): SdkConfigEntity? {
        return this.getFirst()
    }

    override fun save(config: SdkConfig) {
        // A new entity is built on each save, so storing a config never reuses the one returned by
        // get.
        saveRaw(create(config))
    }
}
