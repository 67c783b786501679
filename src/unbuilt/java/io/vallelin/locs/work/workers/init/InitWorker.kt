/*
 * Turns the worker's work-type string into an InitWorkEvent and runs InitWork for it on the
 * application context. A missing string, or a name that matches no InitWorkEvent constant, yields
 * failure; otherwise the worker reports success whatever InitWork did.
 */
package io.vallelin.locs.work.workers.init

import android.content.Context
import androidx.work.WorkerParameters
import io.vallelin.locs.utils.WorkManagerUtils
import io.vallelin.locs.work.base.BaseWorker
import io.vallelin.locs.work.event.InitWorkEvent
import timber.log.Timber as XLog

/**
 * Parses the work type into an [InitWorkEvent] and runs the matching [InitWork].
 */
internal class InitWorker(context: Context, params: WorkerParameters)
    : BaseWorker(context, params) {

    // region base
    override fun shouldDoWorkForResult(): Boolean = true
    override fun doWorkForResult(): Result {
        // valueOf needs an exact, case-sensitive constant name and throws IllegalArgumentException
        // otherwise; that exception is mapped to null, so a value such as "init" ends in failure.
        val initWorkEvent = workTypeAsString()?.let {
            try { InitWorkEvent.valueOf(it) } catch (iae: IllegalArgumentException) { null }
        }
        if (initWorkEvent != null) {
            InitWork(applicationContext, initWorkEvent, isTest()).doWork()
            return WorkManagerUtils.provideResultSuccess()
        }
        XLog.Forest.w("doWorkForResult, workTypeString was unknown, ${workTypeAsString()}")
        return WorkManagerUtils.provideResultFailure()
    }
    // endregion

}
