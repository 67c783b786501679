/*
 * Times a single DNS lookup by sending a hand-built query over UDP to port 53 and timing the wait
 * for the reply. getDnsTime drives it: warmUpDns first sends ten unmeasured queries, then
 * sendQuery asks the primary server and falls back to the secondary when the primary yields no
 * time or a positive error code. sendQuery builds the packet with buildQuery and hands the masked
 * reply bytes to parseResponse, which checks the two-byte identifier and maps the reply's status
 * to an error code. Both senders store their socket in the shared socket field, which their
 * finally blocks close.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dns

import android.content.Context
import android.os.SystemClock
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.util.Random

class DnsTimeProvider(private val context: Context) {

    /**
     * Last socket opened by sendQuery or warmUpDns; each finally block closes whatever this field
     * holds at that moment.
     */
    private var socket: DatagramSocket? = null

    /**
     * Returns parseResponse's result when a reply arrives; otherwise time stays -1 and the error
     * code is 7 when no query could be built, 8 for an unresolvable server name, 9 after the
     * 5-second receive timeout, or 0 for any other I/O failure.
     */
    fun sendQuery(hostName: String, dns: String): DnsResult {
        val result = DnsResult()
        try {
            val buffer = buildQuery(hostName) ?: run {
                // No message
                result.errorCode = 7
                return result
            }

            val inetAddress = InetAddress.getByName(dns)
            val outPacket = DatagramPacket(buffer, buffer.size, inetAddress, 53)

            val socketEx = DatagramSocket()
            socket = socketEx

            socket!!.send(outPacket)


            // Set after the send, so it bounds only the wait for the reply.
            socket!!.soTimeout = 5000

            val bufferIn = ByteArray(512)
            val replyPacket = DatagramPacket(bufferIn, bufferIn.size)
            // The clock starts after send has returned, so the measured interval covers only the
            // blocking receive.
            val timeBeforeSend = SystemClock.elapsedRealtime()

            socket!!.receive(replyPacket)

            val timeAfterReply = SystemClock.elapsedRealtime()
            val dnsLookupTime = timeAfterReply - timeBeforeSend

            // Each signed byte is masked into 0..255 so parseResponse can treat it as unsigned,
            // e.g. byte -1 becomes 255; only the received length is copied, not the whole 512-byte
            // buffer.
            val bytesList = IntArray(replyPacket.length)

            for (i in 0 until replyPacket.length) {
                bytesList[i] = replyPacket.data[i].toInt() and 0x0000FF
            }

            return parseResponse(bytesList, buffer, dnsLookupTime)
        } catch (e: UnknownHostException) {
            result.errorCode = 8
            return result
        } catch (e: SocketTimeoutException) {
            result.errorCode = 9
            return result
        } catch (e: IOException) {
            return result
        } finally {
            socket?.close()
            socket?.disconnect()
        }
    }

    /**
     * Returns time -1 and error code 0 when the first two reply bytes differ from the query's
     * random identifier; otherwise it maps the status bits taken from byte 3 and sets the time
     * only when the mapped code is 0.
     */
    fun parseResponse(bytesList: IntArray, sentBytes: ByteArray, dnsTime: Long): DnsResult {
        val result = DnsResult()

        if (bytesList[0].toByte() != sentBytes[0] || bytesList[1].toByte() != sentBytes[1])
        {
            // Bad response
            return result
        }

        val binaryString = String.format("", Integer.toBinaryString(bytesList[3] and 0xFF)).replace(' ', '0')

        val rCode = binaryString.substring(4)
        val rCodeInt = Integer.parseInt(rCode, 2)

        // Status 3 maps to 7, 1 to 10, 0 to success, and every other value to 11.
        result.errorCode = when(rCodeInt) {
            3 -> 7
            1 -> 10
            0 -> 0
            else -> 11
        }

        if (result.errorCode == 0) {
            result.time = dnsTime
        }
        return result
    }

    /**
     * Starts with two random characters from a 35-character alphabet, which parseResponse later
     * compares with the reply, then writes each dot-separated label preceded by a character whose
     * code is the label length; for "google.com" that is length 6, "google", length 3, "com".
     * Returns null for host names shorter than two characters.
     */
    fun buildQuery(hostName: String): ByteArray? {
        val rand1 = Random()
        val rand2 = Random()

        var message = ""

        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789"
        val char1 = chars[rand1.nextInt(chars.length)]
        val char2 = chars[rand2.nextInt(chars.length)]

        message += char1
        message += char2

        message += ""
        val ip = hostName.split(".")
        if (hostName.length < 2) {
            return null
        }
        for (part in ip) {
            message += part.length.toChar()
            message += part
        }
        message += ""

        return message.toByteArray(StandardCharsets.US_ASCII)
    }

    /**
     * Sends ten unmeasured queries for a fixed host to the primary server, or to the secondary
     * when the primary is null, waiting up to one second for each reply and discarding it; with
     * both servers null every round is skipped. Every I/O error is ignored.
     */
    fun warmUpDns(primaryDns: String?, secondaryDns: String?) {
        for (x in 0..9) {
            // Warm-up requests to the DNS service before the measured query.
            val message = buildQuery("google.com") ?: continue

            val dns = primaryDns ?: secondaryDns ?: continue

            var outPacket: DatagramPacket? = null

            try {
                val inetAddress = InetAddress.getByName(dns)
                outPacket = DatagramPacket(message, message.size, inetAddress, 53)

                val socket = DatagramSocket()
                this.socket = socket
                socket.send(outPacket)

                socket.soTimeout = 1000

                val bufferIn = ByteArray(512)
                val replyPacket = DatagramPacket(bufferIn, bufferIn.size)

                socket.receive(replyPacket)
            } catch (ee: IOException) {
                // Ignored
            } finally {
                // Here socket is the field, because the local declared in try is out of scope, so
                // this closes the socket just opened or, if opening failed, the one left from
                // before.
                socket?.close()
                socket?.disconnect()
            }
        }
    }

    /**
     * The result depends on which servers are given: primary only gives the primary's result;
     * secondary only gives the secondary's; with both, the secondary is asked whenever the primary
     * yields time -1 or a positive error code; with neither, time -1 and error code 0.
     */
    fun getDnsTime(
        hostName: String,
        primaryDns: String?,
        secondaryDns: String?
    ): DnsResult {

        // Warm up the DNS service before measuring
        warmUpDns(primaryDns, secondaryDns)

        var dnsResult = DnsResult()

        if (primaryDns != null) {
            dnsResult = sendQuery(hostName, primaryDns)
        } else if (secondaryDns != null) {
            return sendQuery(hostName, secondaryDns)
        }

        if ((dnsResult.time == -1L || dnsResult.errorCode > 0) && secondaryDns != null) {
            return sendQuery(hostName, secondaryDns)
        }

        return dnsResult
    }
}
