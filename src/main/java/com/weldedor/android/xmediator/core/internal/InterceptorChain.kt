/*
 * Wraps an OkHttp chain so that a sorted set of prioritized interceptors runs in order before the
 * wrapped chain. Each proceed call advances index and passes this same object to the next
 * interceptor. Once all have run, it hands the request to the wrapped chain. Calls, connections
 * and timeouts go straight to the wrapped chain. Because index lives on the instance, one instance
 * serves a single pass through the set.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.SortedSet
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class InterceptorChain(private val chain: Interceptor.Chain, private val interceptors: SortedSet<PrioritizedInterceptor>) : Interceptor.Chain {
    /**
     * Starting at -1 makes the first proceed pick element 0.
     */
    private var index: Int = -1
    private var request: Request = chain.request()

    override fun call(): Call = chain.call()

    override fun connectTimeoutMillis(): Int = chain.connectTimeoutMillis()

    override fun connection(): Connection? = chain.connection()

    override fun proceed(request: Request): Response {
        index++
        return if (index >= interceptors.size) {
            chain.proceed(request)
        } else {
            interceptors.elementAt(index).interceptor.also {
                // Stored so that request() returns whatever the previous interceptor passed on.
                this.request = request
            }.intercept(this)
        }
    }

    override fun readTimeoutMillis(): Int = chain.readTimeoutMillis()

    override fun request(): Request = request

    /**
     * These return the wrapped chain, so an interceptor that proceeds on the result skips the
     * remaining interceptors in this set.
     */
    override fun withConnectTimeout(
        timeout: Int,
        unit: TimeUnit
    ): Interceptor.Chain = chain.withConnectTimeout(timeout, unit)

    override fun withReadTimeout(
        timeout: Int,
        unit: TimeUnit
    ): Interceptor.Chain = chain.withReadTimeout(timeout, unit)

    override fun withWriteTimeout(
        timeout: Int,
        unit: TimeUnit
    ): Interceptor.Chain = chain.withWriteTimeout(timeout, unit)

    override fun writeTimeoutMillis(): Int = chain.writeTimeoutMillis()
}
