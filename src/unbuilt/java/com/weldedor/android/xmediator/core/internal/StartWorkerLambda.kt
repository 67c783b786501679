/*
 * Logs the start of a waterfall and then runs it on the worker. The run's result is returned
 * unchanged.
 */
package com.weldedor.android.xmediator.core.internal

internal class StartWorkerLambda(val worker: AdDispatcher, val request: Waterfall) {
    suspend operator fun invoke(): Any? {
        worker.logStart(request)
        return worker.runWaterfall(request)
    }
}
