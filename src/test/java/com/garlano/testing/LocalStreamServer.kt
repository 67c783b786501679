/*
 * Serves a fake internet radio station over plain HTTP on the loopback interface, for tests that
 * play a stream. A background thread accepts connections and gives each one its own thread, which
 * reads the request and answers 404 or the full body. The body is a WAV file built in memory, and
 * ICY metadata blocks are spliced into it when the client asks for them. close() ends the accept
 * loop by closing the listening socket.
 */
package com.garlano.testing

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * A radio station on 127.0.0.1: /station.wav is a two-minute 16-bit PCM stream that carries ICY
 * metadata (StreamTitle) every [META_INT] bytes when the client asks for it, with the lowercase
 * icy-* headers a shoutcast server sends. Other paths answer 404.
 */
class LocalStreamServer(private val streamTitle: String = "Local Artist - Local Song") : AutoCloseable {

    private val server = ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"))

    /**
     * Reads the port the socket was bound to in the constructor, so the URL is usable as soon as
     * the object exists.
     */
    val stationUrl: String get() = "http://127.0.0.1:${server.localPort}/station.wav"

    init {
        // Daemon threads do not keep the test JVM alive. After close(), accept() throws,
        // runCatching turns that into null, and the break ends the loop.
        thread(isDaemon = true, name = "LocalStreamServer") {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                // The socket is closed even when serve throws, for example when the client hangs
                // up mid-body.
                thread(isDaemon = true) { runCatching { serve(socket) }; runCatching { socket.close() } }
            }
        }
    }

    private fun serve(socket: Socket) {
        // ISO-8859-1 maps every byte to one char, so decoding the request can never fail.
        val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
        val requestLine = input.readLine() ?: return
        // Reads header lines up to the blank line that ends them, or to the end of the stream.
        val headers = generateSequence { input.readLine()?.takeIf { it.isNotEmpty() } }.toList()
        val path = requestLine.split(" ").getOrElse(1) { "/" }
        val out = socket.getOutputStream()
        if (path != "/station.wav") {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            out.flush()
            return
        }
        // Only this exact text, in any case, turns metadata on; "Icy-MetaData:1" without the space
        // does not.
        val icy = headers.any { it.equals("Icy-MetaData: 1", ignoreCase = true) }
        // 8000 samples × 120 s × 2 bytes = 1,920,000 bytes of audio, plus the 44-byte header.
        val audio = wav(seconds = 120)
        val body = if (icy) withIcyMetadata(audio) else audio
        val head = StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\n")
        if (icy) head.append("icy-metaint: $META_INT\r\nicy-name: Local Station\r\n")
        // The length counts the inserted metadata too, because it is taken from body.
        head.append("Content-Length: ${body.size}\r\nConnection: close\r\n\r\n")
        out.write(head.toString().toByteArray())
        out.write(body)
        out.flush()
    }

    private fun wav(seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        // Each 16-bit sample takes two bytes, stored little-endian as WAV requires.
        val data = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        for (i in 0 until samples) {
            // A 440 Hz sine at 8 kHz, scaled to ±8000, which fits in a short.
            data.putShort((Math.sin(2 * Math.PI * 440 * i / rate) * 8000).toInt().toShort())
        }
        // The canonical 44-byte PCM header: chunk size 36 + data length, then a 16-byte fmt chunk
        // with format 1, one channel, the byte rate (rate × 2), block align 2 and 16 bits.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate)
            .putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(samples * 2)
        return header.array() + data.array()
    }

    private fun withIcyMetadata(audio: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        var offset = 0
        while (offset < audio.size) {
            // Cuts the audio into META_INT-byte pieces. Of the 1,920,044-byte WAV, 468 pieces are
            // full and the last 3,116 bytes are not.
            val end = minOf(offset + META_INT, audio.size)
            val full = end - offset == META_INT
            out.write(audio, offset, end - offset)
            offset = end
            // A metadata block follows only a full piece, so the trailing partial piece has none.
            if (full) {
                val text = "StreamTitle='$streamTitle';".toByteArray()
                // Rounds the length up to 16-byte blocks. The default title gives a 40-byte text,
                // so 3 blocks.
                val blocks = (text.size + 15) / 16
                out.write(blocks)
                // copyOf pads the text with zero bytes up to blocks × 16, which is 48 in the
                // example.
                out.write(text.copyOf(blocks * 16))
            }
        }
        return out.toByteArray()
    }

    /**
     * Connections already being served carry on; only new accepts stop.
     */
    override fun close() = server.close()

    companion object {
        const val META_INT = 4096
    }
}
