/*
 * Resumes the given TriggerTimer when the flag is true and pauses it otherwise.
 */
package com.weldedor.android.xmediator.core.internal

internal class BooleanToggleCoroutine(
    private val handler: TriggerTimer,
) {
    suspend fun toggle(toggleEnabled: Boolean) = when (toggleEnabled) {
        true -> handler.resume()
        else -> handler.pause()
    }
}
