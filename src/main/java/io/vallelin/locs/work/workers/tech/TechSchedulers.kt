/*
 * Holds eight RxJava schedulers, a subscribe and an observe scheduler for each of four work
 * sources.
 */
package io.vallelin.locs.work.workers.tech

import io.reactivex.Scheduler

/**
 * As a data class, copy() can replace one scheduler and keep the rest.
 */
data class TechSchedulers(
    val btClassicObserve: Scheduler,
    val btClassicSubscribe: Scheduler,
    val bleObserve: Scheduler,
    val bleSubscribe: Scheduler,
    val wifiObserve: Scheduler,
    val wifiSubscribe: Scheduler,
    val locUpdaterSubscribe: Scheduler,
    val locUpdaterObserve: Scheduler
)
