package com.weldedor.android.xmediator.core.internal

import okhttp3.Interceptor

/**
 * Orders by priority; interceptors with the same priority are told apart by class name,
 * or by hash code when they share a class.
 */
internal class PrioritizedInterceptor(private val priority: Int, val interceptor: Interceptor) :
    Comparable<PrioritizedInterceptor> {
    /**
     * Lower priority values sort first.
     */
    override fun compareTo(other: PrioritizedInterceptor) = when (val priorityDiff = priority.compareTo(other.priority)) {
        0 -> when {
            // Returns 0 only for the same interceptor, so a sorted set keeps distinct interceptors
            // that share a priority.
            interceptor == other.interceptor -> 0
            interceptor.javaClass == other.interceptor.javaClass -> interceptor.hashCode().compareTo(other.interceptor.hashCode())
            else -> interceptor.javaClass.name.compareTo(other.interceptor.javaClass.name)
        }
        else -> priorityDiff
    }
}
