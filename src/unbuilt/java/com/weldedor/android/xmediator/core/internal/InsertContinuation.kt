/*
 * Suspend callable that runs its owner's loadByRequest and returns the result.
 */
package com.weldedor.android.xmediator.core.internal

internal class InsertContinuation(
    private val owner: ImpressionRepositoryImpl,
){
    suspend operator fun invoke(): Any? {
       return owner.loadByRequest(instance = null)
    }
}
