package io.vallelin.xlog.scheduler

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * A custom implementation of the [BaseSchedulerProvider]. This implementation provides
 * the RxJava io [Scheduler].
 */
class SchedulerProvider : BaseSchedulerProvider {

    /**
     * Backed by a growing shared thread pool meant for blocking database and network work.
     */
    override fun io() : Scheduler = Schedulers.io()
}
