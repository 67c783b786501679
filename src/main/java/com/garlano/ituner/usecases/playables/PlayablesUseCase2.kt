/*
 * Produces the top playables list by reading the regional top-country home tab and keeping at most
 * limit items. Radio entries are resolved in one id lookup against CountryContentRepository, while
 * podcasts are built from the tab's own data. When that yields nothing, it falls back to the
 * repository's top stations. Cancellation is checked between the repository calls and inside the
 * loop, so a cancelled caller stops early.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItemData
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class PlayablesUseCase2(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository,
) {
    suspend fun loadTopPlayables(limit: Int) = coroutineScope {
        loadTopCountryPlayables(limit)
    }

    suspend fun loadTopCountryPlayables(limit: Int): List<Playable2> = coroutineScope {
        val tab = loadTabItems("REGIONAL_APP_COUNTRY_TOP", limit)
        ensureActive()
        // An empty result switches to top stations with the same limit, whether the tab is
        // missing, has no items, or none of its radios resolved.
        tab.takeUnless { it.isEmpty() }
            ?: getContentPlaylists(limit)
    }

    /** Fallback used when the top-country tab has no items. */
    fun getContentPlaylists(limit: Int): List<Playable2> {
        return contentRepository.getTopStations(limit)
            .toList()
    }

    suspend fun loadTabItems(tabType: String, limit: Int): List<Playable2> = coroutineScope {
        val tab = homeTabsRepository
            .getFirstTabOfType(tabType)
        if (tab == null) {
            return@coroutineScope emptyList()
        }

        val tabItems = tab
            .items
            .take(limit)
        if (tabItems.isEmpty()) {
            return@coroutineScope emptyList()
        }

        val radios = tabItems
            .filterIsInstance<HomeTabItemData.RadioData>()
            .map { it.radioId }

        // ensureActive returns Unit, so let only orders the cancellation check before the single
        // batched station lookup.
        val resolvedTabItems = ensureActive()
            .let {
                contentRepository.getStationsWithIds(radios)
            }

        val playables = ArrayList<Playable2>()
        // Walking tabItems rather than the lookup result keeps tab order. A radio whose id is
        // absent from the result is skipped, so the list can be shorter than limit.
        for (data: HomeTabItemData in tabItems) {
            when (data) {
                is HomeTabItemData.RadioData -> {
                    resolvedTabItems[data.radioId]
                        ?.let { playables.add(it) }
                }
                is HomeTabItemData.PodcastData -> {
                    playables.add(
                        Podcast(
                            data.podcast.id,
                            data.podcast.name,
                            null,
                            data.podcast.artistName,
                            data.podcast.artworkUrl,
                        )
                    )
                }
            }
            // Check the coroutine scope every 50 results (also while nothing has been added yet).
            if (playables.size % 50 == 0) {
                // Because the size test runs after every item, a skipped radio while the size sits
                // at 0 or 50 triggers the check again.
                ensureActive()
            }
        }
        ensureActive()
        playables
    }
}
