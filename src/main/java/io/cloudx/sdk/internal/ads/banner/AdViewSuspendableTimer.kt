package io.cloudx.sdk.internal.ads.banner

import kotlin.time.TimeSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The banner refresh timer: time counts only while auto-refresh is on and the banner is visible
 * (or the visibility check is bypassed, after a load found no ad), so a hidden banner keeps the
 * rest of its wait until it is shown again.
 */
internal class AdViewSuspendableTimer(
    bannerVisibility: StateFlow<Boolean>,
    autoRefreshEnabledOnInit: Boolean,
) {
    private val autoRefresh = MutableStateFlow(autoRefreshEnabledOnInit)
    private val bypassVisibility = MutableStateFlow(false)
    private val running = combine(bannerVisibility, autoRefresh, bypassVisibility) { visible, enabled, bypass ->
        enabled && (visible || bypass)
    }

    val isAutoRefreshEnabled: Boolean get() = autoRefresh.value

    fun setBypassVisibilityCheck(bypass: Boolean) {
        bypassVisibility.value = bypass
    }

    fun pause() {
        autoRefresh.value = false
    }

    fun resume() {
        autoRefresh.value = true
    }

    /** Returns once [milliseconds] of running time have passed. */
    suspend fun awaitTimeout(milliseconds: Long) {
        var remaining = milliseconds
        while (remaining > 0) {
            running.first { it }
            val start = TimeSource.Monotonic.markNow()
            withTimeoutOrNull(remaining) { running.first { !it } } ?: return
            remaining -= start.elapsedNow().inWholeMilliseconds
        }
    }

    fun destroy() {
        autoRefresh.value = false
    }
}
