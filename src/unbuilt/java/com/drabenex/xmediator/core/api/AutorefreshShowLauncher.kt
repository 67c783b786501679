/*
 * Runs AutorefreshShowBlock on the main dispatcher from native.dispatchers.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.native_.NativeAd
import com.weldedor.android.xmediator.core.internal.NativeShowRequest
import kotlinx.coroutines.withContext

internal class AutorefreshShowLauncher(
    private val native: Native,
    private val ad: NativeAd,
    private val item: NativeShowRequest,
    private val listener: Native.AutorefreshListener
) {
    suspend operator fun invoke() {
        // withContext suspends the caller until the block has shown the ad or handled the failure,
        // so the caller resumes only after the outcome is settled.
        withContext(dispatchers().value) {
            AutorefreshShowBlock(
                native = native,
                ad = ad,
                item = item,
                listener = listener,
            ).invoke()
        }
    }

    private fun dispatchers() = native.dispatchers.main
}
