/*
 * Implements ProbeSocket over a native ICMP socket. The constructor opens a descriptor on the
 * given network. send writes an echo request and records its monotonic and realtime send clocks
 * under the probe sequence. receive turns native output into a Reply whose rtt is derived from
 * those clocks. Kernel send-timestamp records also arrive through receive; they are cached and
 * yield null.
 */
package io.ipinfo.device.traceroute

import android.net.Network

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * [ProbeSocket] backed by the native `ipinfo_traceroute` library.
 */
internal class NativeIcmpSocket(
    private val host: String,
    network: Network?,
) : ProbeSocket {
    // Send timestamps, keyed by probe sequence.
    private val sendStamps = LinkedHashMap<Int, SendStamps>()

    // Probe sequences in the order they were sent.
    private val sentSeqs = ArrayList<Int>()

    // Kernel realtime send timestamps, keyed by probe sequence.
    private val kernelRealtimeNanos = LinkedHashMap<Int, Long>()

    private val fd: Int

    init {
        val rc = nativeOpen(network?.networkHandle ?: 0L)
        // Negative codes carry a negated errno, e.g. -13 is reported as errno 13.
        if (rc < 0) error("ICMP socket open failed (errno ${-rc})")
        fd = rc
    }

    override fun send(hopNumber: Int, sequence: Int) {
        val packet = IcmpPacketBuilder.echoRequest(0, sequence)
        // Native send fills slot 0 with the monotonic send time and slot 1 with the realtime send
        // time.
        val stamps = LongArray(2)
        val rc = nativeSend(fd, host, hopNumber, packet, stamps)
        if (rc < 0) error("sendto failed (errno ${-rc})")
        sendStamps[sequence] = SendStamps(
            monoNanos = stamps[0],
            realtimeNanos = stamps[1],
        )
        // Timestamp records identify probes by their position in this list, so entries must follow
        // send order.
        sentSeqs.add(sequence)
    }

    override fun receive(timeoutMillis: Long): ProbeSocket.Reply? {
        val out = LongArray(5)
        val source = nativeReceive(fd, timeoutMillis.toInt(), out) ?: return null
        // out[4] equal to 1 marks a timestamp record rather than an ICMP reply.
        if (out[4].toInt() == 1) {
            // Timestamp record for an earlier send: cache it under that probe's sequence.
            val idx = out[0].toInt()
            val cmsgRealtimeNanos = out[3]
            val seq = sentSeqs.getOrNull(idx)
            // Records with an unknown index or a negative timestamp are dropped.
            if (seq != null && cmsgRealtimeNanos >= 0) {
                kernelRealtimeNanos[seq] = cmsgRealtimeNanos
            }
            return null
        }
        val seqIdx = out[0].toInt()
        val icmpType = out[1].toInt()
        val replyBootNanos = out[2]
        // Negative values mean no timestamp and become null.
        val replyRealtimeCmsgNanos = out[3].takeIf { it >= 0 }
        val kernelNanos = kernelRealtimeNanos[seqIdx]
        // Replies to sequences this socket never sent return null.
        val sent = sendStamps[seqIdx] ?: return null
        return ProbeSocket.Reply(
            sequence = seqIdx,
            type = icmpType,
            source = source,
            rtt = DurationCalculator.compute(
                sendMonoNanos = sent.monoNanos,
                responseTimeNanos = replyBootNanos,
                sendRealtimeNanos = sent.realtimeNanos,
                kernelRealtimeNanos = kernelNanos,
                cmsgRealtimeNanos = replyRealtimeCmsgNanos,
            ),
        )
    }

    fun close() {
        nativeClose(fd)
    }

    data class SendStamps(val monoNanos: Long, val realtimeNanos: Long)

    private external fun nativeOpen(netId: Long): Int
    private external fun nativeSend(fd: Int, host: String, ttl: Int, packet: ByteArray, monoRealtime: LongArray): Int
    private external fun nativeReceive(fd: Int, timeoutMs: Int, out: LongArray): String?
    private external fun nativeClose(fd: Int)

    private companion object {
        // Runs on class initialization, so the library is loaded before init calls nativeOpen.
        init {
            System.loadLibrary("ipinfo_traceroute")
        }
    }
}
