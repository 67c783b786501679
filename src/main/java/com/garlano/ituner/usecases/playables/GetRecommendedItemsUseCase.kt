/*
 * Finds the first home tab whose key contains the recommended prefix and turns up to maxItems of
 * its entries into a mixed list of Podcast and Radio objects, in the tab's order. It returns null
 * when no such tab exists. Radio entries are resolved with one batched repository lookup by id,
 * while podcast entries are built directly from the tab data. Cancellation is checked between the
 * repository calls and during the loop.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTab
import com.garlano.ituner.repositories.hometabs.HomeTabItemData
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

class GetRecommendedItemsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository
) {

    // Items computation only.
    suspend operator fun invoke(maxItems: Int): List<Any>? = coroutineScope {
        // The key is matched with contains, not startsWith, so the prefix may appear anywhere in
        // the key.
        val recommendedTab = homeTabsRepository.getFirstTab { tab ->
            tab.key.contains(RECOMMENDED_TAB_PREFIX)
        }
        ensureActive()
        if (recommendedTab == null) return@coroutineScope null
        getItems(recommendedTab, maxItems)
    }

    private suspend fun getItems(tab: HomeTab, maxItems: Int): List<Any> = coroutineScope {
        // The cap applies before radios are resolved, so the result can be shorter than maxItems
        // when stations are missing; a negative maxItems makes take throw.
        val items = tab.items.take(maxItems)
        if (items.isEmpty()) return@coroutineScope emptyList()
        val radiosById = items.filterIsInstance<HomeTabItemData.RadioData>()
            .map { radioItem -> radioItem.radioId }
            .let { radiosIds ->
                ensureActive()
                // All radio ids go into a single lookup, and the result is indexed by id in the
                // loop below.
                contentRepository.getStationsWithIds(radiosIds)
            }
        val songs = arrayListOf<Any>()
        for (item in items) {
            when (item) {
                is HomeTabItemData.PodcastData -> {
                    item.podcast
                        .let { Podcast(it.id, it.name, null, it.artistName, it.artworkUrl) }
                        .let { songs.add(it) }
                }
                is HomeTabItemData.RadioData -> {
                    // A radio whose id is absent from the lookup result is silently dropped.
                    radiosById[item.radioId]?.let { radio: Radio ->
                        songs.add(radio)
                    }
                }
            }
            // The size stays at a multiple of 50 after a dropped radio, so the check also runs on
            // those iterations; at size 0 it runs on every iteration until the first item is
            // added.
            if (songs.size % 50 == 0) {
                ensureActive()
            }
        }
        ensureActive()
        return@coroutineScope songs
    }

    companion object {
        private const val RECOMMENDED_TAB_PREFIX = "RADIO_LIST_"
    }
}
