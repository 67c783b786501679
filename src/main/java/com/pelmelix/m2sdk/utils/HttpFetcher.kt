/*
 * Fetches a URL over plain HTTP/1.1 on a raw socket and returns the response body as a string. It
 * sends a GET request with Host and Connection: close headers, reads bytes up to the blank line
 * that ends the headers, and parses them into a map keyed by lowercase name. It then picks one
 * body reader: chunked decoding, a byte count from Content-Length, or reading to end of stream.
 * The collected bytes are gunzipped when Content-Encoding is gzip, then decoded with the charset
 * named in Content-Type, or UTF-8 if none is named.
 */
package com.pelmelix.m2sdk.utils

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.Socket
import java.net.URI
import java.nio.charset.Charset
import java.util.zip.GZIPInputStream

fun fetchBody(url: String): String {
    val uri = URI(url)
    val host = uri.host
    val port = if (uri.port == -1) 80 else uri.port
    val path = if (uri.path.isNullOrEmpty()) "/" else uri.path

    // Plain HTTP/1.1 request over a raw socket
    val socket = Socket(host, port)
    // Each blocking read waits at most 5000 ms before throwing SocketTimeoutException.
    socket.soTimeout = 5000

    val writer = PrintWriter(OutputStreamWriter(socket.getOutputStream(), Charsets.UTF_8), true)
    writer.print("GET $path HTTP/1.1\r\n")
    writer.print("Host: $host\r\n")
    writer.print("Connection: close\r\n")
    writer.print("\r\n")
    writer.flush()

    val input = BufferedInputStream(socket.getInputStream())

    // --- Parse headers until \r\n\r\n ---
    val headerBuffer = ByteArrayOutputStream()
    var state = 0
    while (true) {
        val b = input.read()
        if (b == -1) break
        headerBuffer.write(b)
        // The Int acts as a shift register holding the last four bytes read, so it equals
        // 0x0D0A0D0A exactly when CR LF CR LF has just arrived.
        state = (state shl 8) or (b and 0xFF)
        if (state == 0x0D0A0D0A) break
    }

    // The status line has no colon, so the filter drops it; only "Name: value" lines become
    // entries.
    val headerLines = headerBuffer.toString("US-ASCII").split("\r\n")
    val headers = headerLines
        .filter { it.contains(":") }
        .associate { line ->
            val idx = line.indexOf(":")
            // Splitting at the first colon keeps colons inside values, and a repeated header name
            // keeps its last value.
            line.substring(0, idx).trim().lowercase() to line.substring(idx + 1).trim()
        }

    // --- Read body ---
    val body = ByteArrayOutputStream()

    when {
        // 1. Chunked transfer encoding
        headers["transfer-encoding"]?.equals("chunked", ignoreCase = true) == true -> {
            while (true) {
                // Read chunk size line
                val sizeLine = run {
                    val line = ByteArrayOutputStream()
                    var result: String? = null
                    while (true) {
                        val b = input.read()
                        if (b == -1) {
                            result = if (line.size() > 0) line.toString("US-ASCII") else null
                            break
                        }
                        if (b == '\n'.code) {
                            result = line.toString("US-ASCII")
                            break
                        }
                        if (b != '\r'.code) line.write(b)
                    }
                    result
                }
                if (sizeLine == null) break

                // Chunk extensions after ';' are dropped before hex parsing, so "1a;x" gives 26.
                val size = sizeLine.split(";")[0].trim().toInt(16)
                // A zero-size chunk ends the body; trailer lines are then read and discarded until
                // an empty line or end of stream.
                if (size == 0) {
                    // consume optional trailers
                    while (true) {
                        val trailer = ByteArrayOutputStream()
                        while (true) {
                            val b = input.read()
                            if (b == -1) break
                            if (b == '\n'.code) break
                            if (b != '\r'.code) trailer.write(b)
                        }
                        val trailerLine = if (trailer.size() > 0) trailer.toString("US-ASCII") else null
                        if (trailerLine.isNullOrEmpty()) break
                    }
                    break
                }

                val chunk = ByteArray(4096)
                var remaining = size
                // read may return fewer bytes than asked for, so this loops until the whole chunk
                // is copied.
                while (remaining > 0) {
                    val toRead = minOf(chunk.size, remaining)
                    val read = input.read(chunk, 0, toRead)
                    if (read == -1) throw EOFException("Unexpected EOF in chunk")
                    body.write(chunk, 0, read)
                    remaining -= read
                }

                // skip trailing CRLF
                input.read()
                input.read()
            }
        }

        // 2. Content-Length header
        headers.containsKey("content-length") -> {
            // If the stream ends early, the loop stops and the body is shorter than the declared
            // length.
            val length = headers["content-length"]!!.toInt()
            val buffer = ByteArray(4096)
            var remaining = length
            while (remaining > 0) {
                val toRead = minOf(buffer.size, remaining)
                val read = input.read(buffer, 0, toRead)
                if (read == -1) break
                body.write(buffer, 0, read)
                remaining -= read
            }
        }

        // 3. Fallback: read until EOF
        else -> {
            // With neither header present, the body ends only when the server closes the
            // connection.
            val buffer = ByteArray(4096)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                body.write(buffer, 0, read)
            }
        }
    }

    socket.close()

    var rawBytes = body.toByteArray()

    // --- gzip decompression ---
    if (headers["content-encoding"]?.equals("gzip", ignoreCase = true) == true) {
        val gzipStream = GZIPInputStream(ByteArrayInputStream(rawBytes))
        // The whole body is decompressed in memory.
        rawBytes = gzipStream.readBytes()
    }

    // --- Charset ---
    val charset = headers["content-type"]?.substringAfter("charset=", "")?.takeIf { it.isNotBlank() }
        ?: "UTF-8"

    // For "text/html; charset=ISO-8859-1" the charset is "ISO-8859-1".
    return String(rawBytes, Charset.forName(charset))
}
