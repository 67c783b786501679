/*
 * Replaces a network's eCPM with the reported_ecpm value from the adapter's extras when the
 * override toggle is on, optionally ignoring a reported zero, and logs each replacement.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal fun applyReportedEcpm(info: AdapterLoadInfo?, ecpm: Float, name: String): Float {
    var value: Float = ecpm
    var shouldOverride = XMediatorToggles.reportedEcpmOverride
    if (!shouldOverride) {
        return value
    }

    val extras = info?.extras
    // A missing info, extras or key, or an unparsable value such as "abc", keeps the original
    // eCPM.
    val reported = extras?.get("reported_ecpm")?.toString()?.toFloatOrNull() ?: return value
    shouldOverride = XMediatorToggles.isIgnoreReportedEcpmZeroEnabled
    var shouldReplace = shouldOverride
    // With the zero toggle on, a reported 0 keeps ecpm; with it off, 0 replaces it.
    if (shouldReplace && reported == 0f) {
        return value
    }

    XMediatorLogger.info(WaterfallCategory.waterfall) { buildEcpmMessage(name, ecpm, reported) }
    value = reported
    return value
}

private fun buildEcpmMessage(name: String, ecpm: Float, reported: Float) =
    "$name ecpm=$ecpm was replaced by the reported_ecpm=$reported"
