/*
 * Returns the trampoline scheduler for computation, io and main, so queued work runs on the
 * calling thread.
 */
package io.vallelin.wireless.scheduler

import io.reactivex.schedulers.Schedulers

class ImmediateSchedulerProvider: BaseSchedulerProvider {

    override fun computation() = Schedulers.trampoline()

    override fun io() = Schedulers.trampoline()

    override fun main() = Schedulers.trampoline()
}
