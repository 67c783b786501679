@file:JvmName("ThreadPoolExecutorUtils")

package io.vallelin.locs.common.utils

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Call [action] on a Runnable thread that's executed by this [ThreadPoolExecutor].
 *
 * @param action Function0<Unit>.
 */
internal fun ThreadPoolExecutor.callAndExec(
    action: () -> Unit
) {

    // Throws RejectedExecutionException if this executor has been shut down.
    execute { action() }
}

/**
 * Checks if this [ThreadPoolExecutor] isn't terminating, shutdown or terminated.
 *
 * @return Boolean true if [ThreadPoolExecutor] isn't currently dead, otherwise false.
 */
internal fun ThreadPoolExecutor.isCurrentlyAlive() = !isTerminating &&
    !isShutdown &&
    !isTerminated


/**
 * Get a new instance of a [ThreadPoolExecutor] using the following signature:
 *      constructor(
 *          corePoolSize: Int,
 *          maximumPoolSize: Int,
 *          keepAliveTime: Long,
 *          unit: TimeUnit,
 *          workQueue: BlockingQueue<Runnable>
 *      )
 * @return ThreadPoolExecutor.
 */
internal fun provideThreadPoolExecutor(): ThreadPoolExecutor {

    // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows past
    // the core size and the 5 second keep-alive has no effect. With 4 processors: 8 threads, and
    // extra tasks wait in the queue.
    return ThreadPoolExecutor(
        Runtime.getRuntime().availableProcessors() * 2,
        Runtime.getRuntime().availableProcessors() * 2,
        5,
        TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>()
    )
}
