/*
 * Creates non-daemon threads named with the prefix plus a counter that starts at 1, such as
 * speedTEST-1 and speedTEST-2, so pool threads can be told apart.
 */
package com.calbevan.speedtest.manager

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NamedThreadFactory(private val namePrefix: String) : ThreadFactory {
    private val threadNumber = AtomicInteger(1)

    override fun newThread(runnable: Runnable): Thread {
        val threadName = "$namePrefix-${threadNumber.getAndIncrement()}"
        return Thread(runnable, threadName).apply {
            isDaemon = false
        }
    }
}
