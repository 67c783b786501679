@file:JvmName("ThreadPoolExecutorUtils")

package io.vallelin.wireless.utils

import java.util.concurrent.Callable
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Calls [action] and executes.
 */
fun ThreadPoolExecutor.callAndExec(action: () -> Unit) {
    // Exceptions thrown by action are not caught here; they escape the pooled task.
    this.execute { Callable { action.invoke() }.call() }
}

/**
 * Check if [ThreadPoolExecutor] is alive
 */
fun ThreadPoolExecutor.isCurrentlyAlive(): Boolean {
    // False once shutdown has begun, even while queued tasks still run.
    return (!this.isTerminating
            && !this.isShutdown
            && !this.isTerminated)
}

/**
 * Provides a [ThreadPoolExecutor] whose core and maximum pool sizes are twice
 * the number of available processors, backed by an unbounded queue.
 */
fun provideThreadPoolExecutor(): ThreadPoolExecutor {

    // E.g. 4 processors give 8 core and 8 maximum threads.
    val corePoolSize = Runtime
                        .getRuntime()
                        .availableProcessors() * 2

    val maximumPoolSize = Runtime
                        .getRuntime()
                        .availableProcessors() * 2

    // With an unbounded queue the pool never grows past corePoolSize, and the 5-second keep-alive
    // applies only above core, so idle core threads stay.
    return ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
            5,
            TimeUnit.SECONDS,
            LinkedBlockingQueue()
    )
}
