/*
 * Immutable UI model holding the list of event detail rows shown on screen.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

data class EventDetailsUI(
    val detailEvents: List<EventDetailUI>
)
