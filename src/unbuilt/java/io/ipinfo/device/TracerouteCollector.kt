/*
 * Receives traceroute Probe values from a flow and hands each one to collectTraceroute. That
 * method reads the log tag for the scope, the network type, and the probe's hop number, index,
 * result and IP.
 */
package io.ipinfo.device

import io.ipinfo.device.models.NetworkType2
import io.ipinfo.device.traceroute.Probe
import io.ipinfo.device.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

class TracerouteCollector(
    val scope: CoroutineScope,
    val networkType: NetworkType2?
) : FlowCollector<Probe> {
    override suspend fun emit(value: Probe) {
        collectTraceroute(value)
    }


    private suspend fun collectTraceroute(value: Probe) {
        DeviceUtils.logTag(scope)

        networkType

        // The probe's fields are read but their values are not used
        value.hopNumber
        value.index
        value.result

        // ipInfo may be null; the safe call then skips reading ip instead of throwing.
        value.ipInfo?.ip

        // On a null networkType, Kotlin's toString returns the text "null" rather than throwing.
        networkType.toString()
        value.result.toString()
    }
}
