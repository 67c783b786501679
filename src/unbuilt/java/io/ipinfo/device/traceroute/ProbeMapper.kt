/*
 * Flattens a probe that received a response into short string keys (trace, hop, probe index,
 * optional device description, source address, destination, round-trip time), or yields null for
 * any other result.
 */
package io.ipinfo.device.traceroute

import io.ipinfo.device.models.NetworkType2
import java.util.Locale
import kotlin.time.DurationUnit

abstract class ProbeMapper {
    companion object {
        fun buildProbeFields(
            probe: Probe,
            deviceInfo: NetworkType2?,
        ): Map<String, String?>? {
            // Any result other than a response returns null, so no fields are built.
            val response = probe.result as? ProbeResult.Response ?: return null

            return buildMap<String, String?> {
                put("id", probe.traceId.toString())
                put("hn", probe.hopNumber.toString())
                put("pn", probe.index.toString())
                if (deviceInfo != null) {
                    put("cs", deviceInfo.describe())
                }
                put("sa", response.address)
                put("ds", probe.destination)
                // Locale.US keeps a dot as the decimal separator; for example, 12.3456 ms becomes
                // "12.346".
                put("rtt", "%.3f".format(Locale.US, response.rtt.toDouble(DurationUnit.MILLISECONDS)))
            }
        }
    }
}
