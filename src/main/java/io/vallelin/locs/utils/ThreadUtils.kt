package io.vallelin.locs.utils

import io.vallelin.utils.threads.callExec
import io.vallelin.utils.threads.provideWithThreadPoolExecutor

/**
 * Runs work off the calling thread, on one shared pool.
 */
object ThreadUtils {

    private val executor by lazy { provideWithThreadPoolExecutor() }

    fun execute(action: () -> Unit) = executor.callExec(action)
}
