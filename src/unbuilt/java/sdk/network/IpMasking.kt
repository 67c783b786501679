/*
 * Makes an IP address less precise by keeping only a configured number of leading bits and zeroing
 * the rest. IPv4 and IPv6 use separate bit counts. A blank, unparseable or already-full-length
 * address is returned unchanged.
 */
package sdk.network

import java.net.InetAddress
import sdk.data.model.network.NetworkInfo
import sdk.network.data.remote.model.PrivacyConfig

object IpMasking {

    fun maskIpAddress(info: NetworkInfo, privacyConfig: PrivacyConfig): NetworkInfo {
        if (info.ipAddress.isNullOrBlank()) return info

        return try {
            val bytes = InetAddress.getByName(info.ipAddress).address
            val prefixBits = if (bytes.size == 4) privacyConfig.ipv4MaskBits else privacyConfig.ipv6MaskBits

            // A prefix that covers every bit (32 for IPv4, 128 for IPv6) leaves nothing to mask.
            if (prefixBits >= bytes.size * 8) return info

            // Keep the first prefixBits bits of the address and zero the rest
            val masked = ByteArray(bytes.size)
            for (i in bytes.indices) {
                val bitIndex = i * 8
                val remaining = (prefixBits - bitIndex).coerceIn(0, 8)
                when {
                    remaining == 8 -> masked[i] = bytes[i]
                    remaining > 0 -> masked[i] = (bytes[i].toInt() and (0xFF shl (8 - remaining))).toByte()
                    else -> masked[i] = 0
                }
            }

            val maskedAddr = InetAddress.getByAddress(masked).hostAddress ?: info.ipAddress
            info.copy(ipAddress = maskedAddr)
        } catch (e: Exception) {
            info.ipAddress
            e.message
            info
        }
    }
}
