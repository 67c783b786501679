/*
 * Handles a finished ad load for a FullscreenAdController by logging the new adapter name and
 * ecpm, then passing the load result to the controller's load listener.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.logging.Level
import kotlinx.coroutines.launch

internal class AdLoadedListener(
    private val owner: FullscreenAdController
) : AdListener2 {

    override fun onLoaded(adRequest: AdRequest) {
            // The lid falls back to "unknown" when there is no current ad or snapshot.
            val oldLifecycleId = owner.currentLoadedAd?.getSnapshot()?.lifecycle?.lid ?: "unknown"

        owner.logger.log(Level.INFO) {
            buildString {
                append("${owner.adType.longName} (lid:$oldLifecycleId) ")
                val details = adRequest.details()
                append("Ad loaded changed - New: ${details?.adapterName() ?: "unknown"} ")
                append("(ecpm: ${details?.ecpm ?: 0.0f})")
            }
        }
        // Runs as a coroutine in owner.scope, and a null loadListener skips the call.
        owner.scope.launch {
            owner.loadListener?.onLoaded(adRequest.toLoadResult())
        }
    }
}
