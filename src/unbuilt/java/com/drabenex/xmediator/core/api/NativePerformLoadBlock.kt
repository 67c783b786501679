/*
 * A suspending wrapper that hands the whole load to native.executeLoad.
 */
package com.drabenex.xmediator.core.api

internal class NativePerformLoadBlock(
    private val native: Native
) {
    suspend operator fun invoke() {
        native.executeLoad()
    }
}
