/*
 * Immutable record of an instance id and partner, with eCPM and priority.
 */
package com.weldedor.android.xmediator.core.internal

internal data class CacheInstance(val id: String, val partner: String, val ecpm: Float, val priority: Int)
