/*
 * Declares one suspending handle() operation, with no arguments or result, for implementers to
 * define.
 */
package com.weldedor.android.xmediator.core.internal

internal interface CellularStateUpdate {
    suspend fun handle()
}
