package com.tordato.countryradios.localpushes

import android.net.Uri
import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.CatalogRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.ituner.usecases.playables.PlayablesUseCase2
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.localpushes.spec.LocalPushTrigger
import com.tordato.countryradios.parsers.applinks.AppLinkParser

object LocalPushContentResolver {

    fun createPlayablesUseCase(): PlayablesUseCase2 {
        val homeTabsRepository = AppApplication.instance.homeTabsRepository
        val catalogRepository = CatalogRepository(GetLocationUseCase)
        return PlayablesUseCase2(homeTabsRepository, catalogRepository)
    }

    suspend fun resolveNamesForTriggers(triggers: List<LocalPushTrigger>): Map<LocalPushTrigger, String> {
        if (triggers.isEmpty()) return emptyMap()
        val results = mutableMapOf<LocalPushTrigger, String>()

        // Triggers that resolve to null are left out, so callers must handle missing keys. Equal
        // triggers collapse into one entry.
        for (trigger in triggers) {
            val name = resolveNameForTrigger(trigger)
            if (name != null) {
                results[trigger] = name
            }
        }

        return results
    }

    suspend fun resolveNameForTrigger(trigger: LocalPushTrigger): String? {
        return when (trigger) {
            is LocalPushTrigger.RadioFavorite -> getFirstFavoriteName()
            is LocalPushTrigger.RadioById -> getNameForStationId(trigger.radioId)
            is LocalPushTrigger.RadioTop -> fetchNameAtIndex(trigger.position)
            is LocalPushTrigger.PodcastTop -> getPodcastNameAtIndex(trigger.position)
            is LocalPushTrigger.PodcastById -> getPodcastNameById(trigger.podcastId)
        }
    }

    /**
     * This lookup is separate from the name lookup, so the name and the Uri for one trigger can
     * come from different items if the data changes in between. Ids that are not numeric give
     * null.
     */
    suspend fun resolveIdForTrigger(trigger: LocalPushTrigger): Uri? {
        return when (trigger) {
            is LocalPushTrigger.RadioFavorite -> getFirstFavoriteId()?.let { AppLinkParser.buildRadioUri(it) }
            is LocalPushTrigger.RadioById -> trigger.radioId.toLongOrNull()?.let { AppLinkParser.buildRadioUri(it) }
            is LocalPushTrigger.RadioTop -> fetchIdAtIndex(trigger.position)?.let { AppLinkParser.buildRadioUri(it) }
            is LocalPushTrigger.PodcastById -> trigger.podcastId.toLongOrNull()?.let { AppLinkParser.buildPodcastUri(it) }
            is LocalPushTrigger.PodcastTop -> getPodcastIdAtIndex(trigger.position)?.let { AppLinkParser.buildPodcastUri(it) }
        }
    }

    // Tries recent items first, then favorites, then the first top radio.
    suspend fun getFirstFavoriteName(): String? {
        // Each source is wrapped on its own, so a failure reading recent items still falls through
        // to favorites and then to the top list.
        runCatching {
            UserDataRepository().recentItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.name4 }
        }.getOrNull()?.let { return it }

        runCatching {
            UserDataRepository().favoriteItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.name4 }
        }.getOrNull()?.let { return it }

        // Position 1 is the first top radio.
        return fetchNameAtIndex(1)
    }

    // Tries recent items first, then favorites, then the first top radio.
    suspend fun getFirstFavoriteId(): Long? {
        runCatching {
            UserDataRepository().recentItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.id4 }
        }.getOrNull()?.let { return it }

        runCatching {
            UserDataRepository().favoriteItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.id4 }
        }.getOrNull()?.let { return it }

        return fetchIdAtIndex(1)
    }

    /**
     * Positions are 1-based: index 1 reads element 0. A zero, negative or past-the-end position, a
     * non-Radio entry, or any failure gives null.
     */
    suspend fun fetchNameAtIndex(index: Int): String? {
        return runCatching {
            val playables = createPlayablesUseCase().loadTopPlayables(index)
            playables.getOrNull(index - 1)?.let { (it as? Radio)?.name4 }
        }.getOrNull()
    }

    suspend fun fetchIdAtIndex(index: Int): Long? {
        return runCatching {
            val playables = createPlayablesUseCase().loadTopPlayables(index)
            playables.getOrNull(index - 1)?.let { (it as? Radio)?.id4 }
        }.getOrNull()
    }

    /**
     * An id that does not parse as Long returns null without touching the database.
     */
    fun getNameForStationId(id: String): String? {
        val radioId = id.toLongOrNull() ?: return null
        return runCatching {
            Radio.load(AppApplication.instance.getDatabase(), radioId)?.name4
        }.getOrNull()
    }

    /**
     * Also 1-based. Out-of-range positions and failures give null.
     */
    fun getPodcastNameAtIndex(position: Int): String? {
        return runCatching {
            val repository = PodcastRepository
            repository.podcasts.getOrNull(position - 1)?.name
        }.getOrNull()
    }

    fun getPodcastIdAtIndex(position: Int): Long? {
        return runCatching {
            val repository = PodcastRepository
            repository.podcasts.getOrNull(position - 1)?.id
        }.getOrNull()
    }

    fun getPodcastNameById(id: String): String? {
        val podcastId = id.toLongOrNull() ?: return null
        return runCatching {
            Podcast.Queries.load(AppApplication.instance.getDatabase(), podcastId)?.name
        }.getOrNull()
    }
}
