/*
 * Tracks app visibility for an AppSessionTracker. Backgrounding stores the current time. Any other
 * event adds the elapsed gap to session.lastAccess and may start a new session.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class SessionTimerTick(private val owner: AppSessionTracker) {
    operator fun invoke(event: AppVisibility) {
        when (event) {
            AppVisibility.BACKGROUNDED -> {
                owner.backgroundedAt = owner.config.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
            }
            else -> {
                // With no stored background time there is no gap to measure, so nothing changes.
                val startedAt = owner.backgroundedAt ?: return
                val rawSeconds = owner.config.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS) - startedAt
                owner.session.lastAccess += rawSeconds.inWholeMilliseconds
                // For example, backgrounded at 10,000 ms and resumed at 70,000 ms gives 60 s; with
                // a 30 s inactiveTimeout a new session starts unless the toggle disables resets.
                if (!XMediatorToggles.clientSessionResetDisabled && rawSeconds >= owner.inactiveTimeout) {
                    owner.startNewSession(rawSeconds)
                }
            }
        }
    }
}
