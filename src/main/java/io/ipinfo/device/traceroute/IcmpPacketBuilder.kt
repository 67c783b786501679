/*
 * Builds a 16-byte ICMP echo request. The Internet checksum is computed while the checksum field
 * is still zero, and is then written at offset 2.
 */
package io.ipinfo.device.traceroute

import java.nio.ByteBuffer

internal object IcmpPacketBuilder {
    fun echoRequest(identifier: Int, seq: Int): ByteArray {
        val pkt = ByteBuffer.allocate(16)
        pkt.put(0, 8)      // type = ECHO
        pkt.putShort(4, identifier.toShort()) // identifier
        pkt.putShort(6, seq.toShort()) // sequence
        val sum = pkt.array().checksum()
        pkt.putShort(2, sum.toShort())
        return pkt.array()
    }

    // Internet checksum (one's complement sum of 16-bit words).
    fun ByteArray.checksum(): Int {
        val buf = ByteBuffer.wrap(this)
        var sum = 0
        while (buf.remaining() >= 2) sum += buf.short.toInt() and 0xFFFF
        if (buf.hasRemaining()) sum += (buf.get().toInt() and 0xFF) shl 8
        // Folds carries back into the low 16 bits, e.g. 0x1FFFE becomes 0xFFFE + 1 = 0xFFFF.
        while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
        return sum.inv() and 0xFFFF
    }
}
