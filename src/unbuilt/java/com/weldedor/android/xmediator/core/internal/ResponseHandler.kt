/*
 * Suspending handler turning a PlacementInfo2 response into any result, or null.
 */
package com.weldedor.android.xmediator.core.internal

internal interface ResponseHandler {
    suspend fun handle(response: PlacementInfo2): Any?
}
