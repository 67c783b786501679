package com.garlano.ituner.usecases.playables

import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.hometabs.HomeTabItem
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import timber.log.Timber

class GetRemoteTopStationsUseCase(
    private val homeTabsRepository: HomeTabsRepository,
    private val contentRepository: ContentRepository,
) {
    suspend operator fun invoke(maxItems: Int): List<Playable> = coroutineScope {
        loadPopularRadios(maxItems)
    }

    suspend fun loadCustomPlayables(tabType: String, maxItems: Int): List<Playable> = coroutineScope {
        val tab = homeTabsRepository.getTab(tabType)
        if (tab == null) {
            Timber.a("Tab not found: $tabType")
            return@coroutineScope emptyList()
        }

        // Truncation happens before radios are resolved, so radios missing from the repository
        // make the result shorter than maxItems. A maxItems of zero or less gives an empty list.
        val tabItems = tab.items.take(maxItems)
        if (tabItems.isEmpty()) return@coroutineScope emptyList()

        val radioIds = tabItems.filterIsInstance<HomeTabItem.RadioItem>().map { it.id }
        ensureActive()
        // All radio ids are fetched in one lookup, and ids absent from the returned map are
        // dropped silently.
        val radios = contentRepository.getRadiosByIds(radioIds)
        val playables = mutableListOf<Playable>()
        // Output keeps the tab's order, with radios and podcasts interleaved.
        tabItems.forEach { item ->
            when (item) {
                is HomeTabItem.RadioItem -> radios[item.id]?.let { playables.add(it) }
                is HomeTabItem.PodcastItem -> {
                    val p = item.podcast
                    playables.add(Podcast(p.id, p.title, null, p.imageUrl, p.url))
                }
            }
            // Check for cancellation periodically while building the list
            if (playables.size % 50 == 0) ensureActive()
        }
        ensureActive()
        playables
    }

    suspend fun loadPopularRadios(maxItems: Int): List<Playable> = coroutineScope {
        val fetched = loadCustomPlayables("REGIONAL_APP_COUNTRY_TOP", maxItems)
        ensureActive()
        // Falls back to the repository's top radios when the tab is missing or yields nothing.
        if (fetched.isNotEmpty()) fetched else getTopRadios(maxItems)
    }

    private fun getTopRadios(maxItems: Int): List<Playable> {
        val countryRadios = contentRepository.getTopRadios(maxItems)

        return countryRadios.toList()
    }
}
