/*
 * Resolves placeholder tokens in local push text to display names and to deep-link URIs for radios
 * and podcasts. Both resolveNameForTrigger and resolveIdForTrigger dispatch on the token type, and
 * each branch runs its own lookups: recent and favorite user items, a freshly created country
 * repository's top stations, the podcast repository list, or a database query by id. Every lookup
 * wraps its work in runCatching, so a failure comes back as null instead of an exception.
 */
package com.tordato.countryradios.localpushes

import android.net.Uri
import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PodcastRepository
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.localpushes.spec.PlaceholderToken
import com.tordato.countryradios.parsers.applinks.AppLinkParser

object LocalPushContentResolver {

    fun createPlayablesUseCase(): CountryContentRepository {
        return CountryContentRepository(GetLocationUseCase.DEFAULT)
    }

    /**
     * Tokens are resolved one after another; any token whose name resolves to null is left out of
     * the map, and equal tokens end up as a single key.
     */
    suspend fun resolveNamesForTriggers(triggers: List<PlaceholderToken>): Map<PlaceholderToken, String> {
        if (triggers.isEmpty()) return emptyMap()
        val results = mutableMapOf<PlaceholderToken, String>()

        for (trigger in triggers) {
            val name = resolveNameForTrigger(trigger)
            if (name != null) {
                results[trigger] = name
            }
        }

        return results
    }

    /**
     * The when covers each token subtype with no else branch, so adding a subtype forces a new
     * branch here.
     */
    suspend fun resolveNameForTrigger(trigger: PlaceholderToken): String? {
        return when (trigger) {
            is PlaceholderToken.RadioFavorite -> getFirstFavoriteName()
            is PlaceholderToken.RadioById -> getNameForStationId(trigger.id)
            is PlaceholderToken.RadioTop -> fetchNameAtIndex(trigger.position)
            is PlaceholderToken.PodcastTop -> getPodcastNameAtIndex(trigger.position)
            is PlaceholderToken.PodcastById -> getPodcastNameById(trigger.id)
        }
    }

    /**
     * Ids in by-id tokens are only parsed, not looked up, so "42" gives a radio URI for 42 even if
     * no such radio is stored, while "abc" gives null.
     */
    suspend fun resolveIdForTrigger(trigger: PlaceholderToken): Uri? {
        return when (trigger) {
            is PlaceholderToken.RadioFavorite -> getFirstFavoriteId()?.let { AppLinkParser.buildRadioUri(it) }
            is PlaceholderToken.RadioById -> trigger.id.toLongOrNull()?.let { AppLinkParser.buildRadioUri(it) }
            is PlaceholderToken.RadioTop -> fetchIdAtIndex(trigger.position)?.let { AppLinkParser.buildRadioUri(it) }
            is PlaceholderToken.PodcastById -> trigger.id.toLongOrNull()?.let { AppLinkParser.buildPodcastUri(it) }
            is PlaceholderToken.PodcastTop -> getPodcastIdAtIndex(trigger.position)?.let { AppLinkParser.buildPodcastUri(it) }
        }
    }

    // Tries recent items first, then favorites, then the first top radio.
    suspend fun getFirstFavoriteName(): String? {
        // Each source is tried separately, so a failure reading recent items still lets favorites
        // and then the top list be tried.
        runCatching {
            UserDataRepository().recentItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.name }
        }.getOrNull()?.let { return it }

        runCatching {
            UserDataRepository().favoriteItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.name }
        }.getOrNull()?.let { return it }

        // Positions are 1-based, so 1 means the first top station.
        return fetchNameAtIndex(1)
    }

    // Tries recent items first, then favorites, then the first top radio.
    suspend fun getFirstFavoriteId(): Long? {
        runCatching {
            UserDataRepository().recentItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.id }
        }.getOrNull()?.let { return it }

        runCatching {
            UserDataRepository().favoriteItems
                .firstOrNull { it.playable is Radio }
                ?.let { (it.playable as? Radio)?.id }
        }.getOrNull()?.let { return it }

        // Same fallback order as getFirstFavoriteName, returning the radio id instead of the name.
        return fetchIdAtIndex(1)
    }

    suspend fun fetchNameAtIndex(index: Int): String? {
        return runCatching {
            // The position is also passed to getTopStations; position 3 reads list index 2, and an
            // index out of range or a non-Radio item gives null.
            val playables = createPlayablesUseCase().getTopStations(index)
            playables.getOrNull(index - 1)?.let { (it as? Radio)?.name }
        }.getOrNull()
    }

    suspend fun fetchIdAtIndex(index: Int): Long? {
        return runCatching {
            val playables = createPlayablesUseCase().getTopStations(index)
            playables.getOrNull(index - 1)?.let { (it as? Radio)?.id }
        }.getOrNull()
    }

    fun getNameForStationId(id: String): String? {
        val radioId = id.toLongOrNull() ?: return null
        return runCatching {
            Radio.getById(AppApplication.sharedInstance.getDatabase(), radioId)?.name
        }.getOrNull()
    }

    fun getPodcastNameAtIndex(position: Int): String? {
        return runCatching {
            val repository = PodcastRepository
            // Position is 1-based: position 1 reads index 0, and 0 or a position past the end
            // gives null through getOrNull.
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
        // An id that does not parse as a Long returns null before the database is queried.
        val podcastId = id.toLongOrNull() ?: return null
        return runCatching {
            Podcast.Queries.load(AppApplication.sharedInstance.getDatabase(), podcastId)?.name
        }.getOrNull()
    }
}
