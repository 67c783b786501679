/*
 * Keeps the WeplanSDK off by disabling it on every sync, while still asking WeplanSdk whether this
 * process belongs to it.
 */
package com.tordato.weplan.data

import android.app.Application
import com.zalrobex.weplansdk.WeplanSdk

/**
 * [WeplanSdkGateway] implementation that keeps the WeplanSDK disabled.
 */
class SdkDataSource(
    private val application: Application,
) : WeplanSdkGateway {
    override fun syncSdkState() {
        WeplanSdk.disable(application)
    }

    override fun isSdkProcess(): Boolean = WeplanSdk.isSdkProcess(application)
}
