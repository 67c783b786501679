/*
 * Sealed set of states for a fullscreen ad show: idle, displayed, impression (with optional info),
 * click, or a failure carrying the adapter's show error.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

sealed class ShowResult {
    object Idle : ShowResult()
    object Shown : ShowResult()
    data class FailedToShow(val adapterShowError: AdapterShowError) : ShowResult()
    /**
     * Unlike the data class above, this has no generated equals, so two instances with the same
     * info are not equal.
     */
    class ImpressionShown(val impressionInfo: AdapterImpressionInfo?) : ShowResult()
    object Clicked : ShowResult()
}
