/*
 * Immutable holder for one placement's id and three flag settings.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

data class PlacementInfo(
    val id: String,
    val isEager: Boolean,
    val single: Boolean,
    val fillOnClose: Boolean
)
