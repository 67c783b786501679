/*
 * Builds the playable list for the popular-stations section: invoke goes through
 * loadPopularRadios, which first reads the configured regional top tab and falls back to the
 * country's top stations when that yields nothing. loadCustomPlayables keeps the tab's own order,
 * fetches all radios in one batch lookup and turns podcast items into playables straight from the
 * tab data. Cancellation is checked between steps and while the list is built.
 */
package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItemData
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import timber.log.Timber

class GetRemoteTopStationsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: CountryContentRepository,
) {
    suspend operator fun invoke(maxItems: Int): List<Playable2> = coroutineScope {
        loadPopularRadios(maxItems)
    }

    suspend fun loadCustomPlayables(tabType: String, maxItems: Int): List<Playable2> = coroutineScope {
        val tab = homeTabsRepository.getFirstTabOfType(tabType)
        if (tab == null) {
            Timber.w("Tab not found: $tabType")
            return@coroutineScope emptyList()
        }

        // Items are cut to maxItems before the lookup, so radios the repository cannot resolve
        // leave the result shorter; no further items are pulled in to fill the gap.
        val tabItems = tab.items.take(maxItems)
        if (tabItems.isEmpty()) return@coroutineScope emptyList()

        val radioIds = tabItems.filterIsInstance<HomeTabItemData.RadioData>().map { it.radioId }
        ensureActive()
        // The map is keyed by radio id, and any id missing from it is skipped in the loop below.
        val radios = contentRepository.getStationsWithIds(radioIds)
        val playables = mutableListOf<Playable2>()
        tabItems.forEach { item ->
            when (item) {
                is HomeTabItemData.RadioData -> radios[item.radioId]?.let { playables.add(it) }
                is HomeTabItemData.PodcastData -> {
                    val p = item.podcast
                    // Podcasts need no repository lookup, so tab order is kept for both kinds of
                    // items.
                    playables.add(Podcast(p.id, p.name, null, p.artistName, p.artworkUrl))
                }
            }
            // Check for cancellation periodically while building the list
            if (playables.size % 50 == 0) ensureActive()
        }
        ensureActive()
        playables
    }

    suspend fun loadPopularRadios(maxItems: Int): List<Playable2> = coroutineScope {
        val fetched = loadCustomPlayables("REGIONAL_APP_COUNTRY_TOP", maxItems)
        ensureActive()
        // The fallback also runs when the tab exists but none of its radios resolve, since that
        // gives an empty list too.
        if (fetched.isNotEmpty()) fetched else getTopRadios(maxItems)
    }

    private fun getTopRadios(maxItems: Int): List<Playable2> {
        val countryRadios = contentRepository.getTopStations(maxItems)

        return countryRadios.toList()
    }
}
