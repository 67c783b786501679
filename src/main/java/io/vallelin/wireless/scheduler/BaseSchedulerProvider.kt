package io.vallelin.wireless.scheduler

import io.reactivex.Scheduler

/**
 * Gives the RxJava [Scheduler]s the wireless module works on, so tests can swap them.
 */
interface BaseSchedulerProvider {

    fun computation(): Scheduler

    fun io(): Scheduler

    fun main(): Scheduler
}
