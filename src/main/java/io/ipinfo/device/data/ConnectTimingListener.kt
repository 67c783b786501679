/*
 * Measures, for OkHttp calls, the time from connection start to connection acquisition.
 * connectStart and connectionAcquired each store a System.nanoTime stamp in shared fields, and
 * connectDurationMillis subtracts them afterwards.
 */
package io.ipinfo.device.data

import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener

class ConnectTimingListener : EventListener() {
    private var connectStartNanos: Long? = null
    private var connectionAcquiredNanos: Long? = null

    fun connectDurationMillis(): Long? {
        val start = connectStartNanos
        val end = connectionAcquiredNanos
        // Null until both callbacks have fired. For example, stamps of 5,000,000 ns and 47,000,000
        // ns give 42 ms, since toMillis truncates.
        return if (start != null && end != null) TimeUnit.NANOSECONDS.toMillis(end - start) else null
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        connectStartNanos = System.nanoTime()
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        connectionAcquiredNanos = System.nanoTime()
    }
}
