package com.ixdatra.adapters.ipinfo

import com.ixdatra.IxdatraLog
import io.ipinfo.device.InterfaceUpdate
import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs each interface update emitted by the IPinfo monitor.
 */
internal object IpinfoCollector : FlowCollector<InterfaceUpdate> {

    /**
     * Nothing is stored, so this one object can serve every collection.
     */
    override suspend fun emit(value: InterfaceUpdate) {
        IxdatraLog.v("IPinfo collection (ipVersion=${value.ipVersion}, interfaceType=${value.interfaceType.name})")
    }
}
