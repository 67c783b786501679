package io.vallelin.xlog.scheduler

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * A custom implementation of the [BaseSchedulerProvider]. This implementation provides
 * a RxJava [Scheduler] that runs work on the current thread.
 *
 * The goal is to ensure all notifications are sent synchronously.
 */
class ImmediateSchedulerProvider : BaseSchedulerProvider {

    /**
     * trampoline runs work on the calling thread, so a subscribeOn(io()) chain completes before
     * the subscribing call returns.
     */
    override fun io() : Scheduler = Schedulers.trampoline()
}
