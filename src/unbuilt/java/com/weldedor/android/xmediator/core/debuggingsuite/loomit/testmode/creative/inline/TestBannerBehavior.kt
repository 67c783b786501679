/*
 * Simulates a network load for the test banner. If an error code or a non-blank error name is
 * configured, `load` reports the failure right away. Otherwise it waits `loadTime` on the main
 * dispatcher and then calls `onLoaded`. `destroy` cancels any pending wait and drops both
 * callbacks, so neither fires afterwards.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.inline

import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.testmode.creative.TestLoadParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class TestBannerBehavior(
    loadParams: TestLoadParams,
    onLoaded: () -> Unit,
    onFailedToLoad: (AdapterLoadError) -> Unit
) {

    private val loadTime = loadParams.loadTime
    private var onLoaded: (() -> Unit)? = onLoaded
    private var onFailedToLoad: ((AdapterLoadError) -> Unit)? = onFailedToLoad
    private val errorCode = loadParams.loadErrorCode
    private val errorName = loadParams.loadErrorName
    private val scope = CoroutineScope(Dispatchers.Main)

    fun destroy() {
        scope.cancel()
        onLoaded = null
        onFailedToLoad = null
    }

    fun load() {
        // A null code together with a blank name counts as no error, so the load succeeds.
        if (errorCode != null || !errorName.isNullOrBlank()) {
            onFailedToLoad?.invoke(AdapterLoadError.RequestFailed(errorCode, errorName))
        } else {
            scope.launch { loadFake() }
        }
    }

    private suspend fun loadFake() {
        delay(loadTime)
        onLoaded?.invoke()
    }
}
