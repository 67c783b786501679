/*
 * Wraps a controller so that invoking this function calls notifyLoadErrorAlreadyUsed on it.
 */
package com.weldedor.android.xmediator.core.internal

private class NotifyLoadErrorAlreadyUsedRef(
    private val receiver: FullscreenAdController
) : () -> Unit {
    override fun invoke() {
        receiver.notifyLoadErrorAlreadyUsed()
    }
}
