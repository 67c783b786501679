package io.vallelin.xlog.scheduler

import io.reactivex.Scheduler

/**
 * Gives the RxJava [Scheduler] XLog works on, so tests can swap it.
 */
interface BaseSchedulerProvider {

    fun io(): Scheduler
}
