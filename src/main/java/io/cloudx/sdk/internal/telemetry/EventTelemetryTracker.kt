package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.isNonRetryableClientError
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.store.CXPendingEventStore
import io.cloudx.sdk.internal.time.TrustedClock
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.wire.v2.SDKBlockProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

@Suppress("TooManyFunctions")
internal class EventTelemetryTracker(
    private val sdkBlockProvider: SDKBlockProvider,
    private val configPayload: String,
    private val endpoints: EventTelemetryEndpoints,
    private val api: EventTelemetryApi,
    private val pendingEventStore: CXPendingEventStore<PendingTelemetryEvent>,
    private val trustedClock: TrustedClock,
    /**
     * Event types this tracker instance should emit **at most once per
     * auction** (e.g. `"click"`). Events not listed here are delivered every
     * time. Defaults to emitting everything (no dedup).
     */
    private val oncePerAuctionEvents: Set<String> = emptySet(),
    private val scope: CoroutineScope = ThreadUtils.createIOScope("EventTelemetryTracker"),
) {

    data class AuctionEventKey(
        val auctionId: String,
        val eventType: String,
    )

    private val logger = CXLogger.forComponent("EventTelemetryTracker")
    /**
     * Entries accumulate until clearAuctionDedup is called for their auction.
     */
    private val sentAuctionEvents = mutableSetOf<AuctionEventKey>()

    /**
     * Per-bid outcomes for an auction, keyed by auctionId. Set via
     * [setBidOutcomes], removed when [trackImpression] attaches them to the
     * `bidOutcomes` block, or by [clearAuctionDedup]. Guarded by the
     * [sentAuctionEvents] lock.
     */
    private val auctionBidOutcomes = mutableMapOf<String, List<TelemetryBidOutcome>>()

    /**
     * These are top-level keys that an integration payload may not set.
     */
    private val reservedIntegrationKeys = setOf(
        "header",
        "sdk",
        "configTelemetryPayload",
        "source",
        "event",
    )

    /**
     * Serializes per-bid outcomes for the `bidOutcomes` block. Only bids with a
     * payload are included, and only when exactly one of them was `served`;
     * otherwise nothing is emitted.
     */

    private fun bidOutcomesJson(outcomes: List<TelemetryBidOutcome>?): JSONArray? {
        if (outcomes == null) return null
        val payloadBearing = outcomes.filter { it.bidPayload.isNotEmpty() }
        val servedCount = payloadBearing.count { it.outcome == TelemetryBidOutcome.Outcome.SERVED }
        /**
         * Bids with an empty payload are left out of both the count and the array. For example,
         * three payload bids with one served give an array of three, while zero or two served give
         * no block at all.
         */
        if (servedCount != 1) return null

        return JSONArray().also { array ->
            payloadBearing.forEach {
                array.put(
                    JSONObject()
                        .put("bidTelemetryPayload", it.bidPayload)
                        .put("outcome", it.outcome.wire),
                )
            }
        }
    }

    private fun postAsync(
        eventUrl: String?,
        jsonBuilder: (JSONObject) -> Unit,
    ) {
        // With no configured endpoint the event is dropped without logging.
        val endpointUrl = eventUrl ?: return
        // The timestamp is read on the calling thread, before the launch, so the header records
        // when the event happened, not when the coroutine ran.
        val clientTrustedTimestamp = trustedClock.now()
        scope.launch {
            val json = JSONObject()
            json.put("header", newTelemetryHeader(clientTrustedTimestamp = clientTrustedTimestamp))
            json.put("sdk", sdkBlockProvider.create().toJson())
            // An empty config payload is omitted rather than sent as an empty string.
            if (configPayload.isNotEmpty()) {
                json.put("configTelemetryPayload", configPayload)
            }
            // The builder runs after the common fields. trackIntegrationEvent relies on this order
            // when it checks json.has() to keep them from being overwritten.
            jsonBuilder(json)

            sendAndPersistOnFailure(
                endpointUrl = endpointUrl,
                payloads = listOf(json),
                pendingEvents = listOf(PendingTelemetryEvent(endpointUrl, json.toString())),
            )
        }
    }

    /**
     * Drops duplicate auction-scoped events (per the once-per-auction policy)
     * with the supplied [eventType], then runs the post.
     */
    private fun postAuctionEvent(
        eventUrl: String?,
        eventType: String,
        auction: TelemetryAuctionContext,
        jsonBuilder: (JSONObject) -> Unit,
    ) {
        if (eventType in oncePerAuctionEvents) {
            val key = AuctionEventKey(auction.auctionId, eventType)
            // This lock also guards auctionBidOutcomes, so outcome updates and dedup marks for an
            // auction never interleave.
            synchronized(sentAuctionEvents) {
                // add() both checks and marks in one step under the lock, so only one concurrent
                // caller wins. The key is marked before the post runs, so a null endpoint or a
                // failed send still counts as sent.
                if (!sentAuctionEvents.add(key)) {
                    logger.d("Suppressing duplicate $eventType for auction ${auction.auctionId}")
                    return
                }
            }
        }
        postAsync(eventUrl, jsonBuilder)
    }

    /** Writes the client-known `bid` block (only present fields). */
    private fun JSONObject.putClientBidFields(
        creativeId: String? = null,
        realizedRevenueUsd: Double? = null,
    ) {
        val bid = JSONObject()
        creativeId?.takeIf { it.isNotBlank() }?.let { bid.put("creativeId", it) }
        realizedRevenueUsd?.let { bid.put("realizedRevenueUsd", it) }
        // A blank creativeId and a null revenue are skipped. If neither is set, no `bid` key is
        // written.
        if (bid.length() > 0) put("bid", bid)
    }

    private suspend fun sendAndPersistOnFailure(
        endpointUrl: String,
        payloads: List<JSONObject>,
        pendingEvents: List<PendingTelemetryEvent>,
    ) {
        val result = api.post(endpointUrl, payloads)
        if (result is CXResult.Failure) {
            // A non-retryable client error is discarded rather than persisted, since resending the
            // same body would fail again. Any other failure is stored for retryPendingEvents;
            // success stores nothing.
            if (result.error.code.isNonRetryableClientError) {
                logger.w("Discarding ${pendingEvents.size} telemetry events after client error")
                return
            }
            logger.d("Persisting ${pendingEvents.size} failed telemetry events for retry")
            pendingEvents.forEach { pendingEventStore.append(it) }
        }
    }

    fun clearAuctionDedup(auctionId: String) {
        synchronized(sentAuctionEvents) {
            // This removes every event type for the auction, so each once-per-auction event can be
            // sent again afterwards.
            sentAuctionEvents.removeAll { it.auctionId == auctionId }
            // Also evict the auction's per-bid outcomes.
            auctionBidOutcomes.remove(auctionId)
        }
    }

    fun retryPendingEvents() {
        scope.launch {
            // The store is emptied before sending, and failed groups are appended again by
            // sendAndPersistOnFailure. A second run can only pick up events that the first one
            // re-persisted.
            val pending = pendingEventStore.readAllAndClear()
            if (pending.isEmpty()) return@launch

            logger.d("Retrying ${pending.size} pending telemetry events")

            // Grouping by URL sends one batched post per endpoint.
            pending.groupBy { it.endpointUrl }.forEach { (url, events) ->
                val payloads = events.mapNotNull { event ->
                    runCatching { JSONObject(event.event) }.getOrNull()
                }
                sendAndPersistOnFailure(url, payloads, events)
            }
        }
    }

    /**
     * Stores the auction's per-bid outcomes so the next impression
     * (`trackImpression`) attaches them. The entry is removed by that
     * impression or by [clearAuctionDedup].
     */
    fun setBidOutcomes(auctionId: String, outcomes: List<TelemetryBidOutcome>) {
        synchronized(sentAuctionEvents) {
            // toList() stores a copy, so later changes to the caller's list do not change what is
            // attached.
            auctionBidOutcomes[auctionId] = outcomes.toList()
        }
    }

    fun trackAdRevenue(adRevenue: JSONObject, auctionPayload: String? = null) {
        postAsync(endpoints.adRevenue) { json ->
            json.put("adRevenue", adRevenue)
            auctionPayload?.takeIf { it.isNotEmpty() }?.let { json.put("auctionTelemetryPayload", it) }
        }
    }

    fun trackBidRequest(auction: TelemetryAuctionContext, auctionPayload: String = "") {
        postAuctionEvent(endpoints.bidReq, "bidReq", auction) { json ->
            json.put("auction", auction.toJson())
            if (auctionPayload.isNotEmpty()) json.put("auctionTelemetryPayload", auctionPayload)
        }
    }

    fun trackClick(
        auction: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        clickCount: Int,
        creativeId: String? = null,
    ) {
        // Deduplicated per auction when "click" is in oncePerAuctionEvents.
        postAuctionEvent(endpoints.click, "click", auction) { json ->
            json.put("auction", auction.toJson())
            if (auctionPayload.isNotEmpty()) json.put("auctionTelemetryPayload", auctionPayload)
            if (bidPayload.isNotEmpty()) json.put("bidTelemetryPayload", bidPayload)
            json.put("clickCount", clickCount)
            json.putClientBidFields(creativeId = creativeId)
        }
    }

    fun trackError(message: String, details: String?) {
        postAsync(endpoints.error) { json ->
            json.put("message", message)
            details?.takeIf { it.isNotBlank() }?.let { json.put("details", it) }
        }
    }

    fun trackImpression(
        auction: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        creativeId: String? = null,
        realizedRevenueUsd: Double? = null,
    ) {
        // Take the stored outcomes for this auction; they are attached only once.
        val pendingOutcomes = synchronized(sentAuctionEvents) {
            // The outcomes are taken before the dedup check, so a duplicate impression that gets
            // suppressed still consumes them and they are never attached. A later impression for
            // the same auction gets none either.
            auctionBidOutcomes.remove(auction.auctionId)
        }
        postAuctionEvent(endpoints.impression, "impression", auction) { json ->
            json.put("auction", auction.toJson())
            if (auctionPayload.isNotEmpty()) json.put("auctionTelemetryPayload", auctionPayload)
            if (bidPayload.isNotEmpty()) json.put("bidTelemetryPayload", bidPayload)
            // Creative and realized revenue go into the `bid` block only when known.
            json.putClientBidFields(creativeId = creativeId, realizedRevenueUsd = realizedRevenueUsd)
            bidOutcomesJson(pendingOutcomes)?.let { json.put("bidOutcomes", it) }
        }
    }

    fun trackInit() {
        // No body appended here; the event carries only the common
        // {"header": {...}, "sdk": {...}, "configTelemetryPayload": "..."} fields.
        postAsync(endpoints.init) { /* no-op */ }
    }

    /**
     * Posts an integration event with [source] and [event], merging the
     * top-level keys of [payloadJson] at the root. Reserved keys and keys
     * already present are dropped; an unparsable payload adds nothing.
     */
    fun trackIntegrationEvent(source: String, event: String, payloadJson: String) {
        postAsync(endpoints.gamAuctionResult) { json ->
            json.put("source", source)
            json.put("event", event)
            runCatching { JSONObject(payloadJson) }.getOrNull()?.let { payload ->
                val it = payload.keys()
                while (it.hasNext()) {
                    val key = it.next()
                    // Keys that are reserved or already present are never overwritten, so header,
                    // sdk, config, source and event always keep the tracker's values.
                    if (key !in reservedIntegrationKeys && !json.has(key)) {
                        json.put(key, payload.get(key))
                    } else {
                        logger.w("Dropping reserved key '$key' from integration payload")
                    }
                }
            }
        }
    }

    fun trackLoadSuccess(auction: TelemetryAuctionContext, auctionPayload: String, bidPayload: String) {
        postAuctionEvent(endpoints.loadSuccess, "loadSuccess", auction) { json ->
            json.put("auction", auction.toJson())
            if (auctionPayload.isNotEmpty()) json.put("auctionTelemetryPayload", auctionPayload)
            if (bidPayload.isNotEmpty()) json.put("bidTelemetryPayload", bidPayload)
        }
    }

    /**
     * Tracks a loss event with its [lossReason] and, when given, the [error]'s
     * code and message.
     */
    fun trackLoss(
        auction: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        lossReason: LossReason,
        error: CloudXError? = null,
    ) {
        postAuctionEvent(endpoints.loss, "loss", auction) { json ->
            json.put("auction", auction.toJson())
            if (auctionPayload.isNotEmpty()) json.put("auctionTelemetryPayload", auctionPayload)
            if (bidPayload.isNotEmpty()) json.put("bidTelemetryPayload", bidPayload)
            json.put("lossReason", lossReason.code)
            if (error != null) {
                json.put("errorCode", error.code.code)
                json.put("errorMessage", error.message)
            }
        }
    }

    fun trackReward(
        auction: TelemetryAuctionContext,
        auctionPayload: String,
        bidPayload: String,
        rewardAmount: Int,
        rewardLabel: String,
        creativeId: String? = null,
    ) {
        // Deduplicated per auction when "reward" is in oncePerAuctionEvents.
        postAuctionEvent(endpoints.reward, "reward", auction) { json ->
            json.put("auction", auction.toJson())
            if (auctionPayload.isNotEmpty()) json.put("auctionTelemetryPayload", auctionPayload)
            if (bidPayload.isNotEmpty()) json.put("bidTelemetryPayload", bidPayload)
            json.put("rewardAmount", rewardAmount)
            json.put("rewardLabel", rewardLabel)
            json.putClientBidFields(creativeId = creativeId)
        }
    }
}
