package com.pelmelix.m2sdk.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * Executes the WiFi task block.
 */
internal suspend fun CoroutineScope.WifiBlockRunner(
    block: suspend CoroutineScope.() -> Unit
) {
    // Completes only when block does, so the wifi queue advances only after that.
    block()
}
