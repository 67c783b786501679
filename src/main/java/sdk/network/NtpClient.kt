/*
 * Measures the local clock's offset from an NTP server with one SNTP exchange over UDP port 123.
 * The send and receive instants (T1, T4) come from one wall-clock reading plus monotonic elapsed
 * time, so a wall-clock jump during the exchange does not skew them. The server's receive (T2) and
 * transmit (T3) timestamps are parsed from the reply, combined with the standard offset and delay
 * formulas, sanity-checked and returned as an SntpResult, and the socket is closed on every path.
 */
package sdk.network

import android.os.SystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder

object NtpClient {
    /**
     * Sends one SNTP request to [host] and returns the clock offset, the round-trip delay
     * and the corrected current time, tagged with [server].
     */
    fun queryNtp(host: InetAddress, server: String): SntpResult {
        // Anchor pair: T1 and T4 are both computed as this wall-clock reading plus the elapsed
        // monotonic nanoseconds, converted to milliseconds.
        val timeTick1 = System.currentTimeMillis()
        val sysTick1 = SystemClock.elapsedRealtimeNanos()
        val packet = ByteArray(48)
        packet[0] = 0x23.toByte() // LI=0, VN=4, Mode=3 (client)
        // A receive that waits longer than 5000 ms throws SocketTimeoutException, which reaches
        // the caller after the finally block closes the socket.
        val socket = DatagramSocket().apply { soTimeout = 5000 }

        var t1: Long
        var t2: Long
        var t3: Long
        var t4: Long
        var offset: Long
        var delay: Long
        try {
            // T1
            t1 = timeTick1 + (SystemClock.elapsedRealtimeNanos() - sysTick1) / 1_000_000
            // Converts Unix milliseconds to NTP seconds, which count from 1900; 2208988800 is the
            // number of seconds between 1900 and 1970.
            val t1Seconds = (t1 / 1000) + 2208988800L
            // The fraction is in units of 2^-32 s, e.g. 500 ms gives 500 * 2^32 / 1000 =
            // 2147483648, half a second.
            val t1Fraction = ((t1 % 1000) * 0x100000000L) / 1000
            val t1Buffer =
                ByteBuffer.allocate(8).order(java.nio.ByteOrder.BIG_ENDIAN).apply {
                    putInt((t1Seconds and 0xffffffffL).toInt())
                    putInt((t1Fraction and 0xffffffffL).toInt())
                }
            // Bytes 40..47 are the transmit timestamp field, which the server echoes back as the
            // originate timestamp.
            System.arraycopy(t1Buffer.array(), 0, packet, 40, 8)
            socket.send(DatagramPacket(packet, packet.size, host, 123))

            val recv = DatagramPacket(ByteArray(48), 48)
            socket.receive(recv)

            // T4
            t4 = timeTick1 + (SystemClock.elapsedRealtimeNanos() - sysTick1) / 1_000_000

            // Parse response
            val resp = recv.data
            if (resp.size < 48) throw RuntimeException("Invalid NTP response length: ${resp.size}")
            val li = (resp[0].toInt() ushr 6) and 0x3
            val mode = resp[0].toInt() and 0x7
            // Mode 4 is server and 5 is broadcast; any other mode is not a reply to this request.
            if (mode != 4 && mode != 5) throw RuntimeException("Invalid mode: $mode")
            // Leap indicator 3 means the server's own clock is not synchronized.
            if (li == 3) throw RuntimeException("Server unsynchronized (leap=3)")

            fun readUInt32(i: Int): Long {
                // Masking each byte with 0xff stops sign extension from corrupting the high bits,
                // giving an unsigned value in 0..2^32-1.
                return ((resp[i].toLong() and 0xff) shl 24) or
                        ((resp[i + 1].toLong() and 0xff) shl 16) or
                        ((resp[i + 2].toLong() and 0xff) shl 8) or
                        (resp[i + 3].toLong() and 0xff)
            }

            fun readNtpTimestamp(i: Int): Long {
                val secs = readUInt32(i)
                val frac = readUInt32(i + 4)
                // Reverses the encoding above, e.g. frac 2147483648 gives (2147483648 * 1000) >>>
                // 32 = 500 ms.
                return (secs - 2208988800L) * 1000L + ((frac * 1000L) ushr 32)
            }

            // NTP timestamps: [32..39]=t2, [40..47]=t3
            t2 = readNtpTimestamp(32)
            t3 = readNtpTimestamp(40)

            // SNTP standard
            delay = (t4 - t1) - (t3 - t2)
            // Example: t1=1000, t2=1060, t3=1061, t4=1021 gives a delay of 21 - 1 = 20 ms and an
            // offset of (60 + 40) / 2 = 50 ms, so now = t4 + 50.
            offset = ((t2 - t1) + (t3 - t4)) / 2
            val now = t4 + offset


            // Validation
            if (delay !in 0..10000) throw RuntimeException("Unreasonable delay: $delay ms")
            // Together with the delay range check above, this rejects replies whose transmit time
            // is more than one second before their receive time.
            if (t3 < t2 - 1000) throw RuntimeException("Server timestamps inconsistent: t3 < t2 by ${t2 - t3} ms")

            return SntpResult(offset, delay, now, server)
        } finally {
            // Runs after a return and after any exception, so the socket is closed either way.
            socket.close()
        }

    }
}
