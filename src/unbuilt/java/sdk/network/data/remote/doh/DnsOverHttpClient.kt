/*
 * Resolves a host name to IPv4 or IPv6 addresses by sending a binary DNS query over HTTPS POST to
 * a fixed public resolver, and reports timing along the way. resolve maps the requested IpVersion
 * to a DNS record type. performQuery opens the connection, writes the message built by
 * constructDnsQuery, and hands the reply bytes to parseDnsResponse, which uses skipName to walk
 * past encoded names. Connect, TLS handshake, request and parse times are measured separately and
 * put into a DnsResult. Failures come back as results with success set to false, not as thrown
 * exceptions.
 */
package sdk.network.data.remote.doh

import android.os.SystemClock
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import javax.net.ssl.HttpsURLConnection
import sdk.data.model.network.DnsResult
import sdk.network.DnsAnswers
import sdk.network.TimedSslSocketFactory

class DnsOverHttpClient {

    /**
     * Supplies the random 16-bit message ID placed in each query header.
     */
    private val random = Random()

    private fun constructDnsQuery(hostname: String, type: Int): ByteArray {

        val os = ByteArrayOutputStream()
        val dos = DataOutputStream(os)
        val id = random.nextInt(65535)

        // The header is ID, then flags 0x0100 (recursion desired), then one question and zero
        // answer, authority and additional records.
        dos.writeShort(id)
        dos.writeShort(0x0100)
        dos.writeShort(1)
        dos.writeShort(0)
        dos.writeShort(0)
        dos.writeShort(0)

        // Each label is written as a length byte followed by its bytes, and the name ends with a
        // zero byte. Empty labels are skipped, so "a.bc." encodes as 1 'a' 2 'b' 'c' 0.
        for (label in hostname.split(".")) {

            if (label.isEmpty()) continue

            val bytes = label.toByteArray()
            dos.writeByte(bytes.size)
            dos.write(bytes)
        }

        dos.writeByte(0)
        // The question's type is followed by class 1 (IN).
        dos.writeShort(type)
        dos.writeShort(1)

        return os.toByteArray()
    }

    private fun parseDnsResponse(response: ByteArray): DnsAnswers {

        // Anything shorter than the 12-byte header yields no answers.
        if (response.size < 12) return DnsAnswers.empty()

        val dis = DataInputStream(ByteArrayInputStream(response))
        dis.readShort() // ID
        dis.readShort() // FLAGS
        // The counts are unsigned 16-bit values, so they are masked to avoid negative loop bounds.
        val qdCount = dis.readShort().toInt() and 0xFFFF
        val anCount = dis.readShort().toInt() and 0xFFFF
        dis.readShort()
        dis.readShort()

        var pos = 12

        // Each question is a name followed by 4 bytes of type and class. These are skipped to
        // reach the answer records.
        for (i in 0 until qdCount) {
            pos = skipName(response, pos)
            pos += 4
        }

        val ips = mutableListOf<String>()
        val ttls = mutableListOf<Long>()

        for (i in 0 until anCount) {
            pos = skipName(response, pos)

            // Every answer needs 10 fixed bytes after its name: type, class, TTL and data length.
            // Class (bytes 2 and 3) is not read.
            if (pos + 10 > response.size) break

            val type = ((response[pos].toInt() and 0xFF) shl 8) or (response[pos + 1].toInt() and 0xFF)
            // The TTL is an unsigned 32-bit value and is built as a Long so it stays non-negative.
            val ttl = ((response[pos + 4].toLong() and 0xFF) shl 24) or
                    ((response[pos + 5].toLong() and 0xFF) shl 16) or
                    ((response[pos + 6].toLong() and 0xFF) shl 8) or
                    (response[pos + 7].toLong() and 0xFF)
            val dataLen = ((response[pos + 8].toInt() and 0xFF) shl 8) or (response[pos + 9].toInt() and 0xFF)

            pos += 10

            if (pos + dataLen > response.size) continue

            // Only A records with 4 data bytes and AAAA records with 16 data bytes are kept. Other
            // records are stepped over using their length.
            if (type == 1 && dataLen == 4) {
                val ip = "${response[pos].toInt() and 0xFF}." +
                        "${response[pos + 1].toInt() and 0xFF}." +
                        "${response[pos + 2].toInt() and 0xFF}." +
                        "${response[pos + 3].toInt() and 0xFF}"
                ips.add(ip)
                ttls.add(ttl)
            } else if (type == 28 && dataLen == 16) {
                // Prints eight hex groups without leading zeros or "::" shortening, so the bytes
                // 0x0d 0xb8 become "db8".
                val ipv6 = buildString {
                    for (j in 0 until 16 step 2) {
                        if (j > 0) append(":")
                        append(
                            (((response[pos + j].toInt() and 0xFF) shl 8) or
                                    (response[pos + j + 1].toInt() and 0xFF)).toString(16)
                        )
                    }
                }
                ips.add(ipv6)
                ttls.add(ttl)
            }

            pos += dataLen
        }
        // Addresses and TTLs share indices. firstTtl is the TTL of the first record that was kept,
        // or null when none was.
        return DnsAnswers(ips, ttls, ttls.firstOrNull())
    }

    /**
     * Returns the offset just past a name. A zero byte ends the name. A byte with both top bits
     * set is a 2-byte compression pointer, which also ends the name. Any other byte is a label
     * length that is skipped over.
     */
    private fun skipName(data: ByteArray, offset: Int): Int {

        var pos = offset

        while (pos < data.size) {

            val len = data[pos].toInt() and 0xFF

            when {
                len == 0 -> return pos + 1
                (len and 0xC0) == 0xC0 -> return pos + 2
                else -> pos += len + 1
            }
        }
        return pos
    }

    private fun performQuery(hostname: String, type: Int): DnsResult {

        val t0 = SystemClock.elapsedRealtimeNanos()

        val urlStr = "https://8.8.8.8/dns-query"

        var connection: HttpURLConnection? = null
        try {
            val url = URL(urlStr)
            val conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection = conn
            // Wrapping the default factory lets the handshake duration be read from
            // lastHandshakeMs after connecting.
            val factory = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory()
            val timed = TimedSslSocketFactory(factory)

            if (conn is javax.net.ssl.HttpsURLConnection) {
                conn.setSSLSocketFactory(timed)
                // The URL uses an IP literal, so the certificate is checked against the resolver's
                // host name, which is also sent in the Host header.
                conn.setHostnameVerifier { _, session ->
                    javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier()
                        .verify("dns.google", session)
                }
            }

            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.doInput = true
            conn.useCaches = false
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.setRequestProperty("Host", "dns.google")
            conn.setRequestProperty("Content-Type", "application/dns-message")
            conn.setRequestProperty("Accept", "application/dns-message")
            conn.setRequestProperty("Cache-Control", "no-cache, no-store")

            val tConn1 = SystemClock.elapsedRealtimeNanos()
            conn.connect()
            val tConn = SystemClock.elapsedRealtimeNanos() - tConn1
            val connectMs = tConn / 1_000_000
            val hsMs = timed.lastHandshakeMs
            // Connect time minus handshake time, floored at 0. For example, 120 ms connect with an
            // 80 ms handshake gives 40. The value is -1 when no handshake time was recorded.
            val connectCost = if (hsMs != -1L) (connectMs - hsMs).coerceAtLeast(0L) else -1L

            val dnsQuery = constructDnsQuery(hostname, type)

            conn.outputStream.use {
                it.write(dnsQuery)
            }

            val t2 = SystemClock.elapsedRealtimeNanos()
            // Reading responseCode waits for the server's reply, so this interval covers the round
            // trip after the body is written.
            val responseCode = conn.responseCode
            val t3 = SystemClock.elapsedRealtimeNanos()
            val request = (t3 - t2) / 1_000_000

            if (responseCode == 200) {
                val resp = conn.inputStream.use { it.readBytes() }
                val answers = parseDnsResponse(resp)
                val t4 = SystemClock.elapsedRealtimeNanos()
                val parse = (t4 - t3) / 1_000_000
                // The total is the sum of the measured parts rather than the elapsed time since
                // t0.
                val result = DnsResult(true, hostname, connectCost + hsMs + request + parse, connectCost, hsMs, request, parse, answers.addresses, answers.ttls, answers.firstTtl, responseCode)
                return result
            } else {
                // A non-200 reply reports elapsed time since the start, zero for each phase, and
                // the HTTP code.
                val result = DnsResult(
                    success = false,
                    hostname = hostname,
                    totalTimeMs = (SystemClock.elapsedRealtimeNanos() - t0) / 1_000_000,
                    tcpTimeMs = 0,
                    tlsTimeMs = 0,
                    requestTimeMs = 0,
                    parseTimeMs = 0,
                    addresses = emptyList(),
                    httpCode = responseCode
                )
                return result
            }
        } catch (e: Exception) {
            // Any exception, including a parse error, yields a failed result with a total time of
            // -1 and no HTTP code.
            return DnsResult(
                success = false,
                hostname = hostname,
                totalTimeMs = -1,
                tcpTimeMs = 0,
                tlsTimeMs = 0,
                requestTimeMs = 0,
                parseTimeMs = 0,
                addresses = emptyList()
            )
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * IpVersion.V4 asks for type 1 (A) records, and IpVersion.V6 asks for type 28 (AAAA) records.
     */
    fun resolve(host: String, version: IpVersion): DnsResult {
        val qtype = when (version) {
            IpVersion.V4 -> 1
            IpVersion.V6 -> 28
        }

        return performQuery(host, qtype)
    }
}
