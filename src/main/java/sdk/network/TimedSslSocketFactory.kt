/*
 * Wraps another SSLSocketFactory and records how long the TLS handshake takes when a TLS socket is
 * layered over an existing socket. Every other factory method forwards to the delegate unchanged,
 * so only the layering overload is timed.
 */
package sdk.network

import android.os.SystemClock
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class TimedSslSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
    /**
     * Stays -1 until a layered socket has been created, then holds the handshake time in
     * milliseconds of the most recent one only.
     */
    var lastHandshakeMs: Long = -1

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites
    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites
    override fun createSocket(): Socket = delegate.createSocket()
    override fun createSocket(host: String?, port: Int): Socket = delegate.createSocket(host, port)
    override fun createSocket(
        host: String?,
        port: Int,
        localHost: InetAddress?,
        localPort: Int
    ): Socket = delegate.createSocket(host, port, localHost, localPort)

    override fun createSocket(host: InetAddress?, port: Int): Socket = delegate.createSocket(host, port)
    override fun createSocket(
        address: InetAddress?,
        port: Int,
        localHost: InetAddress?,
        localPort: Int
    ): Socket = delegate.createSocket(address, port, localHost, localPort)

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket {
        val t0 = SystemClock.elapsedRealtimeNanos()
        val socket = delegate.createSocket(s, host, port, autoClose) as SSLSocket
        // Forces the handshake now so the measured span covers it; otherwise it would run on first
        // I/O and go unmeasured.
        socket.startHandshake()
        val t1 = SystemClock.elapsedRealtimeNanos()
        lastHandshakeMs = (t1 - t0) / 1_000_000
        return socket
    }
}
