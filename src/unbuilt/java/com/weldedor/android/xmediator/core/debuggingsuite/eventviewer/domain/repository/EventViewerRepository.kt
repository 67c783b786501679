/*
 * Contract for storing viewer events and exposing them as flows, either grouped into per-placement
 * detail lists or reduced to each placement's latest event.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

internal interface EventViewerRepository {
    fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>>
    fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>>
    fun saveEvent(event: ViewerEvent)
}
