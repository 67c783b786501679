/*
 * Measures one ping per thread: run resolves the test URL's host, times an isReachable probe of up
 * to 5 seconds, pauses 250 ms and then calls pingThreadComplete, which starts the next thread. The
 * cancelled flag makes each thread report at most once: an unreachable host or an exception
 * reports pingThreadError and sets the flag, which suppresses the completion callback; cancel from
 * the task suppresses both.
 */
package com.bralatro.mcc.api.scriptprocessor.tasks.ping

import android.os.SystemClock
import com.bralatro.mcc.api.scriptprocessor.parser.PingTest
import com.bralatro.mcc.api.tools.BralatroTools
import java.io.IOException
import java.net.InetAddress
import java.net.URL

class PingThread constructor(private val testTask: PingTestTask) : Thread() {

    private var cancelled = false
    /**
     * Stays -1 when the probe fails.
     */
    var pingTime: Long = -1
        private set

    @Throws(IOException::class)
    fun measurePing() {
        val url = (testTask.test as PingTest).url

        // get address
        val urlObject = URL(url)
        val host = urlObject.host
        val addr = InetAddress.getByName(host)

        val start = SystemClock.elapsedRealtime()
        if (addr.isReachable(5000)) {
            val end = SystemClock.elapsedRealtime()
            pingTime = end - start
        } else {
            if (!cancelled) {
                cancel()
                testTask.pingThreadError(this)
            }
        }
    }

    fun cancel() {
        if (!cancelled) {
            cancelled = true
        }
    }

    override fun run() {
        try {
            pingTime = -1
            sharedPingTime = -1
            measurePing()
            sleep(250)
        } catch (e: Exception) {
            if (!cancelled) {
                BralatroTools.logException(PingThread::class.java.name, e)
                cancel()
                testTask.pingThreadError(this)
            }
        }

        if (!cancelled) {
            cancel()
            testTask.pingThreadComplete(this)
        }
    }
}
