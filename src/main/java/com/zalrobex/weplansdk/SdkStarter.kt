package com.zalrobex.weplansdk

import android.content.Context
import com.zalrobex.sdk.core.broadcast.receiver.SdkReceiver

/** Starts the SDK's service when it is enabled and the device, country and permissions allow it. */
object SdkStarter {
    fun start(context: Context) {
        if (WeplanSdkInit.canInitSdk(context)) {
            SdkReceiver.start(context)
        }
    }
}
