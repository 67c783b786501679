/*
 * Keeps saved events in one state flow and derives both read flows from it, so each save re-emits
 * recomputed results to active collectors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class InMemoryEventViewerRepository : EventViewerRepository {

    private val events = MutableStateFlow(emptyList<ViewerEvent>())

    /**
     * Events with neither uuid nor lifecycleId share one group; each timeline is newest first, and
     * groups are ordered by mostRecentEvent timestamp, descending.
     */
    override fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>> = events.map { viewerEvents ->
        viewerEvents
            .filter { it.placementId == placementId }
            // Events are grouped by uuid, falling back to lifecycleId
            .groupBy { it.uuid ?: it.lifecycleId ?: "" }
            .map { (_, value) ->
                PlacementDetails(
                    placementId = placementId,
                    uuid = value.firstNotNullOfOrNull { it.uuid },
                    lifecycleId = value.firstNotNullOfOrNull { it.lifecycleId },
                    timeline = value.sortedByDescending { it.timestamp },
                )
            }
            .sortedByDescending { it.mostRecentEvent.timestamp }
    }

    /**
     * Sorting newest first before distinctBy keeps each placement's latest non-StartedBuffering
     * event; on equal timestamps the earlier-saved event wins, since the sort is stable.
     */
    override fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>> = events.map { viewerEvents ->
        viewerEvents
            .filter { it.type != ViewerEvent.Type.StartedBuffering }
            .sortedByDescending { it.timestamp }
            .distinctBy { it.placementId }
    }

    override fun saveEvent(event: ViewerEvent) {
        // Assigning a new list, not mutating the old one, is what makes the state flow emit.
        events.value = events.value + event
    }
}
