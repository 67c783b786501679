package io.cloudx.adapter.googlecommon

import io.cloudx.sdk.CloudXLogger

import java.util.concurrent.ConcurrentHashMap

/**
 * Owns one format-dispatched [GmaPreloaderFacade] per placement: the start/destroy lifecycle,
 * id lookup, and the fill snapshot.
 */
class PreloaderRegistry(
    private val facades: Map<PlacementFormat, GmaPreloaderFacade>,
    private val logger: CloudXLogger
) {
    class Entry(val config: PlacementConfig, val facade: GmaPreloaderFacade)

    /**
     * Keyed by ad unit id, so each ad unit has at most one entry whatever its format. The
     * concurrent map lets lookups run while startAll or shutdown changes it.
     */
    private val entries = ConcurrentHashMap<String, Entry>()

    fun hasAdUnit(adUnitId: String): Boolean = entries.containsKey(adUnitId)

    /** `true` if [adUnitId] is registered and its facade has a ready ad buffered for it. */
    fun isAdAvailable(adUnitId: String): Boolean =
        entries[adUnitId]?.facade?.isAdAvailable(adUnitId) ?: false

    fun latestResponse(adUnitId: String): LoadedAdResponse? =
        entries[adUnitId]?.facade?.latestResponse(adUnitId)

    /** Pops the buffered ad for [adUnitId], or null if none is buffered. */
    fun pollForShow(adUnitId: String): Any? = entries[adUnitId]?.facade?.poll(adUnitId)

    /**
     * (Re)starts one preloader per placement. Any preloaders from a previous call are
     * destroyed first, so double-start cannot accumulate duplicate preload paths per ad unit.
     *
     * Placements whose format has no registered facade are skipped; for duplicate ad unit ids
     * the first placement is kept.
     */
    fun startAll(placements: List<PlacementConfig>) {
        if (entries.isNotEmpty()) {
            logger.w("PreloaderRegistry.startAll on a live registry; destroying ${entries.size} preloaders first")
            shutdown()
        }
        for (placement in placements) {
            val facade = facades[placement.format] ?: continue
            if (entries.containsKey(placement.adUnitId)) {
                logger.w("[${placement.adUnitId}] duplicate ad unit id; keeping the first placement")
                continue
            }
            // bufferSize keeps its default of 1, so each ad unit buffers at most one ad.
            val config = PreloadConfig(
                adUnitId = placement.adUnitId,
                type = placement.type
            )
            // These callbacks only log. Availability is asked of the facade when needed, not
            // tracked here.
            val events = object : PreloadEvents {
                override fun onAdPreloaded(preloadId: String) {
                    logger.d("[$preloadId] preloaded")
                }

                override fun onAdFailedToPreload(preloadId: String, message: String) {
                    logger.w("[$preloadId] failed to preload: $message")
                }

                override fun onAdsExhausted(preloadId: String) {
                    logger.d("[$preloadId] ads exhausted")
                }
            }
            // Only accepted starts are stored. A rejected ad unit never shows in hasAdUnit or
            // snapshotFills, and shutdown never destroys it.
            if (facade.start(placement.adUnitId, config, events)) {
                entries[placement.adUnitId] = Entry(placement, facade)
                logger.d("[${placement.adUnitId}] preloader started format=${placement.format} bufferSize=${config.bufferSize}")
            } else {
                logger.w("[${placement.adUnitId}] preloader start rejected format=${placement.format}")
            }
        }
        logger.d("PreloaderRegistry started ${entries.size} preloaders")
    }

    /**
     * Destroys every preloader and clears the registry. A failing destroy is logged and does not
     * stop the others.
     */
    fun shutdown() {
        // The registry is copied and cleared before any destroy call. Lookups then see it empty
        // during teardown, and the loop walks the copy.
        val toDestroy = entries.toMap()
        entries.clear()
        for ((adUnitId, entry) in toDestroy) {
            runCatching { entry.facade.destroy(adUnitId) }
                .onFailure { logger.w("[$adUnitId] preloader destroy failed: ${it.message}") }
        }
        logger.d("PreloaderRegistry shutdown (${toDestroy.size} preloaders)")
    }

    /**
     * Every registered placement of [format] whose buffered ad is still available, with the
     * details of its latest response.
     */
    fun snapshotFills(format: PlacementFormat): List<FillEntry> = entries.values
        .filter { it.config.format == format && it.facade.isAdAvailable(it.config.adUnitId) }
        .map { entry ->
            val info = entry.facade.latestResponse(entry.config.adUnitId)
            // The ad can be available while the facade has no latest response. In that case every
            // response field stays null.
            FillEntry(
                adUnitId = entry.config.adUnitId,
                format = entry.config.format,
                type = entry.config.type,
                winnerSourceName = info?.winnerSourceName,
                winnerInstanceName = info?.winnerInstanceName,
                mediationGroupName = info?.mediationGroupName,
                creativeId = info?.creativeId,
                responseId = info?.responseId,
            )
        }
}
