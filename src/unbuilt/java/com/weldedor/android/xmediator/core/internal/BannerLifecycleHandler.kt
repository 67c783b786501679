package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Pauses and resumes a banner by reacting to app visibility and being-shown state transitions.
 *
 * Resume occurs only when the app is both in foreground and the banner is reported
 * as "being shown". Pause occurs otherwise.
 */
internal class BannerLifecycleHandler(
    private val owner: BannerHost,
    private val banner: Banner
) {
    /**
     * banner.viewable must be non-null here, because the !! throws from start itself, outside the
     * catch. combine emits only once both flows have emitted, so the first value always calls
     * resume or pause. After that, distinctUntilChanged limits calls to actual transitions. An
     * exception logged by catch ends collection for good.
     */
    fun start(scope: CoroutineScope): Job =
        combine(
            owner.appVisibility,
            banner.viewable!!.beingShownFlow
        ) { appVisibility: AppVisibility, beingShownState: AdVisibilityState ->
            appVisibility == AppVisibility.Foreground &&
                beingShownState == AdVisibilityState.Shown
        }.onEach { visible ->
            XMediatorLogger.debug(Category.banner) { "Banner lifecycle handler - Received visibility change: $visible" }
        }
            .distinctUntilChanged()
            .onEach { resume ->
                if (resume) {
                    banner.resume()
                } else {
                    banner.pause()
                }
            }
            .catch { exception ->
                XMediatorLogger.error(Category.banner) { "Banner lifecycle handler error: $exception" }
            }
            .launchIn(scope)
}
