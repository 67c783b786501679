package io.vallelin.wireless.scheduler

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// Implementation of the BaseSchedulerProvider getting Schedulers using
// Schedulers.computation(), Schedulers.io(), AndroidSchedulers.mainThread()
class SchedulerProvider: BaseSchedulerProvider {

    override fun computation(): Scheduler = Schedulers.computation()

    /**
     * io() grows its thread pool as needed, so blocking calls belong here rather than on
     * computation().
     */
    override fun io() = Schedulers.io()

    override fun main() = AndroidSchedulers.mainThread()
}
