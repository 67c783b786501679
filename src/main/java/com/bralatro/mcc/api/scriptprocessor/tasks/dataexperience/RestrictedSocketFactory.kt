/*
 * Creates sockets for an HTTP client and sets each socket's send buffer to the constructor's size
 * before returning it. It also records the platform's default send buffer size. The socket from
 * the no-argument overload is kept, so updateBufferSize can resize it later.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.dataexperience

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.SocketException
import javax.net.SocketFactory

class RestrictedSocketFactory(private val mSendBufferSize: Int) : SocketFactory() {

    private var initialBufferSize: Int = 0
    private var lastSocket: Socket? = null
    val currentBufferSize: Int
        get() = initialBufferSize

    /**
     * Reads the default send buffer of an unconnected socket; if that read throws,
     * initialBufferSize stays 0.
     */
    init {
        try {
            val socket = Socket()
            this.initialBufferSize = socket.sendBufferSize
        } catch (e: SocketException) {
            e.printStackTrace()
        }
    }


    override fun createSocket(): Socket {
        // Only this overload records lastSocket, so updateBufferSize never reaches sockets made by
        // the other overloads.
        lastSocket = Socket()
        return applySendBufferSize(lastSocket!!)
    }


    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return applySendBufferSize(Socket(host, port))
    }


    @Throws(IOException::class)
    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket {
        return applySendBufferSize(Socket(host, port, localHost, localPort))
    }


    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return applySendBufferSize(Socket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return applySendBufferSize(Socket(address, port, localAddress, localPort))
    }

    private fun applySendBufferSize(socket: Socket): Socket {
        socket.sendBufferSize = mSendBufferSize
        return socket
    }

    /**
     * Sets half the given value on the last recorded socket, so 204800 becomes 102400; it does
     * nothing until the no-argument createSocket has run.
     */
    fun updateBufferSize(newBufferSize: Int) {
        try {
            lastSocket?.let {
                it.sendBufferSize = newBufferSize / 2
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

    }
}
