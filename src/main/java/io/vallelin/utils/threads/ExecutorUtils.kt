/*
 * Extensions and a factory for ThreadPoolExecutor. The factory builds a fixed pool of twice the
 * processor count with an unbounded queue, so extra tasks wait instead of being rejected.
 */
package io.vallelin.utils.threads

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

fun ThreadPoolExecutor.callExec(action: () -> Unit) {
    this.execute { action.invoke() }
}

fun ThreadPoolExecutor.isCurrentlyAlive(): Boolean {
    return !isTerminating && !isShutdown && !isTerminated
}

fun provideWithThreadPoolExecutor() =
    ThreadPoolExecutor(Runtime.getRuntime().availableProcessors() * 2,
        Runtime.getRuntime().availableProcessors() * 2, 5L, TimeUnit.SECONDS, LinkedBlockingQueue())
