/*
 * Builds a list of Playable2 items from the first home tab whose key starts with RADIO_LIST_.
 * loadRadioPlayables finds that tab through HomeTabsRepository, then mapPlayables takes at most
 * limit items, fetches all their radios in one CountryContentRepository call and builds podcasts
 * straight from item data. Item order is kept, radios missing from the fetch result are dropped,
 * and cancellation is checked between the steps.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.garlano.ituner.repositories.hometabs.HomeTabItemData
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class PlayablesUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository,
) {
    /**
     * Maps the first [limit] items of [tab] to [Playable2]s.
     *
     * Radios are looked up in the content repository; podcasts are built from the item's data.
     */
    private suspend fun mapPlayables(
        tab: HomeTab,
        limit: Int,
    ): List<Playable2> =
        coroutineScope {
            // take returns every item when there are fewer than limit and nothing for limit 0; a
            // negative limit makes take throw.
            val itemsToMap = tab.items.take(limit)
            if (itemsToMap.isEmpty()) return@coroutineScope emptyList<Playable2>()

            // Radio ids are gathered first so the repository is queried once for the whole batch
            // rather than once per item.
            val radiosToFetch =
                itemsToMap
                    .filterIsInstance<HomeTabItemData.RadioData>()
                    .map { it.radioId }

            ensureActive()

            // Results are looked up by radio id below; an id with no entry yields no output item,
            // so the list can be shorter than limit.
            val remoteRadioDetails =
                contentRepository.getStationsWithIds(radiosToFetch)

            val result = mutableListOf<Playable2>()
            itemsToMap.forEach { item ->
                when (item) {
                    is HomeTabItemData.RadioData -> {
                        remoteRadioDetails[item.radioId]?.let { radio ->
                            result.add(radio)
                        }
                    }

                    is HomeTabItemData.PodcastData -> {
                        result.add(
                            Podcast(
                                id = item.podcast.id,
                                name = item.podcast.name,
                                description = null,
                                artistName = item.podcast.artistName,
                                artworkUrl = item.podcast.artworkUrl,
                            ),
                        )
                    }
                }

                // Checks cancellation every 50 added items; result.size is also 0 before anything
                // is added, so a skipped first radio triggers a check too.
                if (result.size % 50 == 0) {
                    ensureActive()
                }
            }

            ensureActive()
            result
        }

    /**
     * Loads the playables of the first home tab whose id starts with "RADIO_LIST_",
     * or null when there is no such tab.
     */
    suspend fun loadRadioPlayables(limit: Int): List<Playable2>? =
        coroutineScope {
            val tabTarget =
                homeTabsRepository.getFirstTab { tab ->
                    tab.key.startsWith(RADIO_LIST_PREFIX)
                }
            // Checks cancellation after the tab lookup so a cancelled caller does not start
            // mapping.
            ensureActive()
            // Null when no tab matches; an empty list when the tab has no items or limit is 0.
            return@coroutineScope tabTarget?.let { targetTab ->
                mapPlayables(targetTab, limit)
            }
        }

    companion object {
        private const val RADIO_LIST_PREFIX = "RADIO_LIST_"
    }
}
