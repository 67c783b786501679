/*
 * Global OkHttp interceptor that keeps a priority-ordered set of registered interceptors. For each
 * request it runs them through a fresh InterceptorChain. register finds the priority from the
 * interceptor's class, and unregister removes by exact class.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentSkipListSet
import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.Response

internal object InterceptorRegistry : Interceptor {
    private val interceptors = ConcurrentSkipListSet<PrioritizedInterceptor>()

    override fun intercept(chain: Interceptor.Chain): Response {
        // A sorted copy per request means that registrations made during a call leave this pass
        // unchanged.
        val sortedSet = interceptors.toSortedSet()
        val interceptorChain = InterceptorChain(chain, sortedSet)
        return interceptorChain.proceed(chain.request())
    }

    fun register(interceptor: Interceptor) {
        val priority = InterceptorPriority.priorityOf(interceptor::class)
        interceptors.add(PrioritizedInterceptor(priority, interceptor))
    }

    fun unregister(kClass: KClass<out Interceptor>) {
        // Matches the exact runtime class, so instances of subclasses stay registered.
        interceptors.removeAll { it.interceptor::class == kClass }
    }
}
