/*
 * Exposes runOnMainThread as a value of type (() -> Unit) -> Unit.
 */
package com.weldedor.android.xmediator.core.internal

internal object RunOnMainThreadRef : (() -> Unit) -> Unit {
    override fun invoke(block: () -> Unit) {
        runOnMainThread(block)
    }
}
