/*
 * Hand-built suspend lambda that receives an AppVisibility and applies it to the given
 * ReloadScheduler. Calling invoke first makes a fresh instance through create, which stores the
 * visibility. It then runs invokeSuspend on that copy at once, so each call works on its own
 * instance. The suppression lets the class extend the stdlib-internal SuspendLambda.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * Updates the scheduler's foreground flag and refreshes it whenever the app visibility changes.
 */
internal class StateChangeLambda(
    private val scheduler: ReloadScheduler,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<AppVisibility, Continuation<Unit>, Any?> {
    /**
     * Stays null on the instance built by hand, because only copies made by create set it; if it
     * is still null, invokeSuspend throws.
     */
    private var visibility: AppVisibility? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Arity 2 in the super call matches Function2: one visibility argument plus the
        // continuation.
        val invoke = StateChangeLambda(this@StateChangeLambda.scheduler, completion as Continuation<Any?>)
        invoke.visibility = value as AppVisibility
        return invoke
    }

    /**
     * invokeSuspend never suspends and returns Unit directly, so the call completes synchronously.
     */
    override fun invoke(p1: AppVisibility, p2: Continuation<Unit>): Any? = (create(p1, p2) as StateChangeLambda).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (visibility) {
            AppVisibility.Background -> {
                scheduler.inForeground = false
                scheduler.refresh()
            }

            AppVisibility.Foreground -> {
                scheduler.inForeground = true
                scheduler.refresh()
            }

            else -> throw NoWhenBranchMatchedException()
        }
        return Unit
    }
}
