@file:JvmName("PlacementConfigKt")

package io.cloudx.adapter.googlecommon

/** A fill is considered "expiring soon" within this many ms of its fill TTL. */
internal const val REFRESH_WINDOW_MS: Long = 10 * 60 * 1000L

/** Cache TTL (1h) for a filled ad, the same for every format. */
internal fun PlacementFormat.fillTtlMs(): Long = 3_600_000L
