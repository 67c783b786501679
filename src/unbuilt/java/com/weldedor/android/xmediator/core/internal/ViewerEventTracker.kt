/*
 * Records ad lifecycle activity along two paths: filtered log events built by eventRecorder and
 * written by eventWriter, and viewer events stored through saveViewerEvent. Both paths launch
 * coroutines on one IO-dispatcher scope, so every report method returns at once and the launched
 * work may finish in any order. reportRequest and reportImpressionError feed both paths,
 * reportMatchResult only logs, and the buffer and destroy reports only save. reportEvent
 * translates EventType2 into ViewerEvent.Type and drops types with no counterpart.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ViewerEventTracker(
    private val eventSender: AdLoader3,
    private val eventFilter: Predicate,
    private val eventWriter: ActionHandler2,
    private val eventRecorder: EventDispatcher,
    private val payloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    private val adUnitId: String?,
    private val requestStore: ArrayStorage,
    uuidGenerator: UuidGenerator,
    dispatcherProvider: DispatcherProvider,
) {

    /**
     * One scope serves both the log launches and the save launches, keeping that work off the
     * caller's thread.
     */
    private val coroutineScope = CoroutineScope(dispatcherProvider.ioDispatcher)

    /**
     * Uses the adUnitId argument rather than the constructor's, and takes the event id from the
     * request's lifecycle.
     */
    fun reportAdReceivedFromBuffer(adUnitId: String, request: LoadResult2) {
        saveEvent(
            adUnitId = adUnitId,
            type = ViewerEvent.Type.AdReceivedFromBuffer,
            payload = payloadFactory.build(request),
            eventId = request.lifecycle.id,
        )
    }

    /**
     * The matched flag picks one type, which then drives both the log event and the viewer event.
     */
    fun reportRequest(request: LoadResult2) {
        val eventType =
            if (request.matched) {
                EventType2.MatchedRequest
            } else {
                EventType2.UnmatchedRequest
            }

        // The full instance list is read only when the filter accepts this type; otherwise null is
        // passed along.
        val instances = requestStore
            .takeIf { eventFilter.matches(eventType) }
            ?.all
        // The block runs inside the launched coroutine, and only when the filter matches at that
        // moment.
        logIfEnabled(eventType, null) {
            eventSender.a(
                request = request,
                allInstances = instances,
            )
        }
        reportEvent(eventType, request)
    }

    fun reportMatchResult(adDetails: InstanceState.AdDetails?, request: LoadResult2) {
        // For example, a null adDetails gives UnmatchedRequest; unlike reportRequest, no viewer
        // event is saved here.
        val eventType = adDetails?.let { EventType2.MatchedRequest } ?: EventType2.UnmatchedRequest
        val instances = requestStore
            .takeIf { eventFilter.matches(eventType) }
            ?.all
        logIfEnabled(
            type = eventType,
            adUnitId = null,
        ) {
            eventSender.a(
                request = request,
                adDetails = adDetails,
                allInstances = instances,
            )
        }
    }

    fun reportImpressionError(
        request: LoadResult2,
        timestamp: Long,
        error: ShowError,
        ad: AdInfo?,
        instanceId: String?,
        loadTimeMillis: Long?,
        impressionDelayMillis: Long?,
    ) {
        // The same record is used for the log parameters and for the viewer payload.
        val impressionRecord =
            ImpressionRecord(
                impressionDelayMillis = impressionDelayMillis,
                impressionTimestamp = timestamp,
                showError = error,
                loadTimeMillis = loadTimeMillis,
            )
        logIfEnabled(EventType2.ImpressionError, null) {
            eventSender.a(
                request = request,
                impressionRecord = impressionRecord,
                winner = ad,
                winnerInstanceId = instanceId,
            )
        }
        reportEvent(EventType2.ImpressionError, request, impressionRecord)
    }

    /**
     * A null request leaves the event id null; the constructor's adUnitId is used.
     */
    fun reportDestroyed(request: LoadResult2?) {
        saveEvent(
            adUnitId = adUnitId,
            type = ViewerEvent.Type.Destroyed,
            payload = payloadFactory.build(),
            eventId = request?.lifecycle?.id,
        )
    }

    @Suppress("CyclomaticComplexMethod")
    fun reportEvent(
        type: EventType2,
        request: LoadResult2,
        impressionRecord: ImpressionRecord? = null,
    ) {
        // Buffer, Init and delayed-impression types map to null. saveEvent then drops them, so
        // reportEvent(Init, request) stores nothing, although the payload is still built on the
        // caller's thread.
        val eventType = when (type) {
            EventType2.MatchedRequest -> ViewerEvent.Type.MatchedRequest
            EventType2.UnmatchedRequest -> ViewerEvent.Type.UnmatchedRequest
            EventType2.Impression -> ViewerEvent.Type.Impression
            EventType2.ImpressionError -> ViewerEvent.Type.ImpressionError
            EventType2.AdClicked -> ViewerEvent.Type.Clicked
            EventType2.AdEarnedReward -> ViewerEvent.Type.EarnedReward
            EventType2.AdClosed -> ViewerEvent.Type.Closed
            EventType2.AdReceivedFromBuffer,
            EventType2.Init,
            EventType2.AdImpressionDelayed,
            -> null
        }
        saveEvent(
            adUnitId = adUnitId,
            type = eventType,
            payload = payloadFactory.build(request, impressionRecord),
            eventId = request.lifecycle.id,
        )
    }

    /**
     * The filter is checked inside the coroutine, so neither the block nor the recorder runs for
     * rejected types.
     */
    private fun logIfEnabled(
        type: EventType2,
        adUnitId: String?,
        block: suspend () -> EventModels,
    ) {
        coroutineScope.launch {
            if (eventFilter.matches(type)) {
                eventRecorder.a(
                    adUnitId = adUnitId,
                    type = type,
                    params = block(),
                ).let { event ->
                    eventWriter.a(event)
                }
            }
        }
    }

    private fun saveEvent(
        adUnitId: String?,
        type: ViewerEvent.Type?,
        payload: EventPayload,
        eventId: String?,
    ) {
        // A null type returns before anything is launched, so nothing is saved.
        if (type == null) {
            return
        }
        coroutineScope.launch {
            saveViewerEvent.execute(
                type = type,
                adUnitId = adUnitId,
                payload = payload,
                eventId = eventId,
            )
        }
    }
}
