/*
 * Room column projection holding one network's eCPM, session counter and timestamp; the bare
 * ColumnInfo makes the timestamp column take the property name.
 */
package com.weldedor.android.xmediator.core.internal

import androidx.room.ColumnInfo

internal data class WaterfallNetwork(
    @ColumnInfo(name = "ecpm")
    val ecpm: Float,
    @ColumnInfo(name = "network")
    val network: String,
    @ColumnInfo(name = "session_counter")
    val sessionCounter: Long,
    @ColumnInfo
    val timestamp: Long
)
