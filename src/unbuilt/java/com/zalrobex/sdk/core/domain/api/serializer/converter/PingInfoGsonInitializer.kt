/*
 * Supplies, as a no-argument function, the Gson that GsonFactory builds from five classes, so
 * PingInfoSyncableSerializer can hand this object to lazy and the Gson is built only on first use.
 */
package com.zalrobex.sdk.core.domain.api.serializer.converter

import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.DeviceInfoInput
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.OpinionScore
import com.zalrobex.weplansdk.VisibilityReporter
import com.zalrobex.weplansdk.WifiDataReadable
import com.google.gson.Gson

internal object PingInfoGsonInitializer : () -> Gson {

    override fun invoke(): Gson {
        return GsonFactory.create(listOf(
            VisibilityReporter::class.java,
            DeviceInfoInput::class.java,
            CellData::class.java,
            WifiDataReadable::class.java,
            OpinionScore::class.java
        ))
    }

}
