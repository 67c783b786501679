@file:JvmName("FullscreenBidAdapterDelegateKt")

package io.cloudx.sdk.internal.renderer

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Used when closeDelay is null or infinite; for example, Duration.INFINITE resolves to 5 seconds.
 */
internal val DEFAULT_CLOSE_BUTTON_DELAY = 5.seconds

/**
 * Returns the close-button delay from `playerConfig` when it is given and finite,
 * else [DEFAULT_CLOSE_BUTTON_DELAY].
 */
internal fun resolveCloseButtonDelay(playerConfigCloseDelay: Duration?): Duration =
  playerConfigCloseDelay?.takeIf { it.isFinite() } ?: DEFAULT_CLOSE_BUTTON_DELAY
