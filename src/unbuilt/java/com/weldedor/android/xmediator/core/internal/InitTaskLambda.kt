/*
 * Wraps the owner's fillAvailable call in a suspending run that hands it to the owner's secondary
 * executor.
 */
package com.weldedor.android.xmediator.core.internal

internal class InitTaskLambda(
    private val owner: AdRepositoryFillerServiceDefault,
) {
    suspend fun run() {
        owner.secondaryExecutor.execute(String()) {
            AdRepositoryFillerServiceDefault.fillAvailable(owner)
        }
    }
}
