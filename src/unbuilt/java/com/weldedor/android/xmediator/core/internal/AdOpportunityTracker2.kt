/*
 * Records an ad-opportunity analytics event when the sampling settings for the event's ad type
 * allow it. The code picks the ad formats to inspect, then gathers line item ids from those
 * formats' placement handlers. It adds ids tracked in `filterStore` for the same ad type that
 * belong to no configured line item group. It builds a payload from these ids and from a newly
 * created ad instance's `blockedBy` list. The payload goes out as a batch event through
 * `eventSender` and then `batchSender`.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.api.Native
import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class AdOpportunityTracker2(
    private val eventSender: EventDispatcher,
    private val batchSender: ActionHandler2,
    private val adSpaceProvider: AdInstanceFactory,
    private val networkRegistry: PlacementHandlerFactory,
    private val filterStore: EventsSamplingProvider,
    private val settingsResolver: SettingsResolver
) : AdOpportunityTracker {

    override suspend fun track(event: AdOpportunityEvent) {
        XMediatorLogger.info(TrackingLogTags) { describeAdOpportunity(event) }

        // Sampling is checked per ad type. When the waterfall config does not match
        // `AdOpportunity`, nothing is built or sent and only a log line is written.
        val requestWaterfallConfig = SdkConfig.getWaterfallFor(event.adType)
        val isEventEnabled = requestWaterfallConfig.matches(EventType2.AdOpportunity)

        if (isEventEnabled) {
            // With the legacy toggle on, only the single default format from `getAdFormat` is
            // checked. Otherwise `settingsResolver` may expand that format into several formats to
            // inspect.
            val adSpacesToCheck: List<AdFormat3> = if (XMediatorToggles.useLegacyAdOpportunityTracking) {
                listOf(getAdFormat(event.adType))
            } else {
                settingsResolver.resolveFormats(getAdFormat(event.adType))
            }

            // Ids from every handler of every format are concatenated. An id held by more than one
            // handler appears more than once.
            val cacheCreatives = adSpacesToCheck.flatMap { adSpace ->
                networkRegistry.getOrCreateHandler(adSpace).getAll().map { it.lineItem.id }
            }

            // Each value in `adObjects` is a pair: `first` is compared with the event's ad type
            // and `second` is taken as the id.
            val trackedForEvent = filterStore.adObjects.values
                .filter { it.first == event.adType }
                .map { it.second }

            // Keeps only ids that are not part of any configured line item group
            val blockedByFrequency = trackedForEvent
                .filter { creativeId ->
                    val configuredIds = SdkConfig.lineItemConfig.groups.flatMap { group ->
                        (group.primaryItems + group.secondaryItems).map { it.id }
                    }
                    // The configured id list is rebuilt for every tracked id, so the work grows
                    // with tracked ids times configured items. With no groups configured, every
                    // tracked id passes.
                    creativeId !in configuredIds
                }

            // Handler ids come first, then the filtered tracked ids, with duplicates kept.
            val creativesToTrack = cacheCreatives + blockedByFrequency.toList()
            // A new ad instance is created on every tracked event. It is used only for its
            // `blockedBy` list.
            val adInstance = adSpaceProvider.createAdInstance(
                adType = event.adType,
                adSpace = event.adSpace
            )

            // `fillGuaranteed` is true exactly when the combined id list is non-empty. The two
            // "after filtering" fields both come from `blockedBy`, so both are empty or both are
            // non-empty.
            val payloadData = EventModels.AdOpportunityPayload(
                adTypeName = event.adType,
                adSpace = event.adSpace,
                fillGuaranteed = creativesToTrack.isNotEmpty(),
                fillGuaranteedAfterFiltering = adInstance.blockedBy.isNotEmpty(),
                creativesAvailable = creativesToTrack.toList(),
                creativesAvailableAfterFiltering = adInstance.blockedBy.toList(),
            )
            // The first argument is passed as null. The event type is fixed to `AdOpportunity`.
            val batchEvent = eventSender.createBatchEvent(null, EventType2.AdOpportunity, payloadData)

            XMediatorLogger.info(TrackingLogTags) { batchMessage(batchEvent) }
            batchSender.handle(batchEvent)
        }
        else {
            XMediatorLogger.info(TrackingLogTags) { filteredOutMessage() }
        }
    }

    private companion object {
        fun describeAdOpportunity(event: AdOpportunityEvent) =
            "Tracking ad opportunity event: $event"

        fun filteredOutMessage() =
            "Event was filtered out: ${EventType2.AdOpportunity}"

        fun batchMessage(batchEvent: BatchEvent2): String =
            "Adding batch event with payload ${batchEvent.payload}"

        /**
         * The mapping is exhaustive over `AdType`. Banner always maps to the phone variant and
         * native to the standard size, whatever the real placement uses.
         */
        fun getAdFormat(adType: AdType): AdFormat3 = when (adType) {
            AdType.BANNER -> Banner2(BannerVariant.Phone)
            AdType.INTERSTITIAL -> Fullscreen(Interstitial2)
            AdType.REWARDED -> Fullscreen(Rewarded2)
            AdType.APP_OPEN -> Fullscreen(AppOpen)
            AdType.NATIVE -> Native2(Native.Size.STANDARD)
        }

    }
}
