package com.ixdatra.adapters.ipinfo

import com.ixdatra.IxdatraLog
import io.ipinfo.device.n
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs each interface update emitted by the IPinfo monitor.
 */
internal object IpinfoCollector : FlowCollector<n> {

    /**
     * Nothing is stored, so this one object can serve every collection.
     */
    override suspend fun emit(value: n) {
        IxdatraLog.v("IPinfo collection (ipVersion=${value.b()}, interfaceType=${value.a().name})")
    }
}
