package sdk.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException

/**
 * Discovers the router's location using SSDP (Simple Service Discovery Protocol).
 *
 * This class sends a UPnP M-SEARCH request via UDP multicast and parses the
 * first LOCATION header from a response, which typically points to the
 * router's description (XML) URL.
 *
 * The function requires acquiring a [WifiManager.MulticastLock] and will
 * timeout automatically after 3 seconds if no response is received.
 *
 * ```text
 * Example Usage:
 * val ssdpDiscovery = SsdpDiscoveryLambda(this)
 * val routerUrl = ssdpDiscovery()
 * if (routerUrl != null) {
 *     // Use routerUrl to fetch router XML
 * }
 * ```
 *
 * @property discovery The parent [RouterInfoFetcher] used for context.
 */
internal class SsdpDiscoveryLambda(
    private val discovery: RouterInfoFetcher
) {

    /**
     * Performs UPnP device discovery to find the router's location.
     *
     * @return The router LOCATION URL, or `null` if discovery fails.
     */
    @SuppressLint("MissingPermission")
    suspend operator fun invoke(): String? {
        // Acquire multicast lock
        val wifiManager =
            discovery.appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The finally block releases this lock on every exit path, including timeout and errors.
        val lock = wifiManager.createMulticastLock("router_discovery_lock")

        return try {
            lock.acquire()

            // The standard SSDP multicast group. The request is sent to UDP port 1900.
            val group = InetAddress.getByName("239.255.255.250")
            val socket = DatagramSocket().apply {
                // Each receive waits at most 3 s. Replies without LOCATION restart the wait, so
                // total discovery can exceed 3 s.
                soTimeout = 3000
            }

            val msg = buildString {
                append("M-SEARCH * HTTP/1.1\r\n")
                append("HOST: 239.255.255.250:1900\r\n")
                append("MAN: \"ssdp:discover\"\r\n")
                // Devices may delay their reply by up to 3 s, which matches the socket timeout.
                append("MX: 3\r\n")
                append("ST: urn:schemas-upnp-org:device:InternetGatewayDevice:1\r\n\r\n")
            }

            val msgBytes = msg.toByteArray()
            val packet = DatagramPacket(msgBytes, msgBytes.size, group, 1900)
            socket.send(packet)

            // Replies longer than 2048 bytes are cut off, so a LOCATION header past that point is
            // missed.
            val buffer = ByteArray(2048)

            // Keep receiving until a response carries a LOCATION header or the socket times out
            @Suppress("LoopWithTooManyJumpStatements")
            while (true) {
                val recvPacket = DatagramPacket(buffer, buffer.size)
                socket.receive(recvPacket)
                val text = String(recvPacket.data, 0, recvPacket.length)

                val location = text.lines().firstOrNull {
                    it.startsWith("LOCATION:", ignoreCase = true)
                }?.substringAfter(":")?.trim()

                if (location != null) {
                    return location
                }
            }
            @Suppress("UNREACHABLE_CODE")
            null
        } catch (e: SocketTimeoutException) {
            // A timeout is the normal outcome when no gateway answers; it returns null without
            // touching the fetcher.
            null
        } catch (e: Exception) {
            // Failed to fetch devices
            RouterInfoFetcher.touch(discovery)
            e.message
            null
        } finally {
            if (lock.isHeld) lock.release()
        }
    }
}
