/*
 * Turns repository content into MediaBrowserCompat items, each keyed by a string node id.
 * getChildren maps a node id to a builder. Fixed nodes match exactly. Region-detail and
 * podcast-episode nodes match by prefix and carry a numeric id after a slash. getQueueSource maps
 * the same ids to a QueueSource. Device coordinates are fetched once per request and passed to
 * each item for its subtitle. createMediaItem builds browsable folders, while createBrowsableItem
 * sets the playable flag.
 */
package com.garlano.ituner.media.service2.mediabrowser

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import com.garlano.ituner.media.service2.queue.QueueSource
import com.garlano.ituner.repositories.ContentRepository
import com.garlano.ituner.repositories.model.Region
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.location.GetLocationUseCase
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.Podcast

/**
 * Builds the tree the system media browser navigates: the root node plus
 * stations, podcasts, regions and the favourite and recent collections.
 */
class MediaBrowserTree(
    private val context: Context,
    private val repository: ContentRepository,
    private val searchRepository: SearchRepository,
    private val getLocation: GetLocationUseCase,
    private val getDeviceToken: () -> String,
) {

    /**
     * Builds five or six browsable folders whose ids are the fixed node ids, so each one opens
     * through getChildren.
     */
    fun getRootChildren(): List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()

        val mostOpenedStations = createMediaItem(FN_NAV_TOPS, null, context.getString(R.string.m))
        val favorites = createMediaItem(FN_NAV_FAVORITES, null, context.getString(R.string.j))
        val recents = createMediaItem(FN_NAV_RECENTS, null, context.getString(R.string.l))
        val nearMe = createMediaItem(FN_NAV_NEAR_ME, null, context.getString(R.string.k))
        val podcasts = createMediaItem(FN_NAV_PODCASTS, null, context.getString(R.string.f))

        // The regions folder is left out when the repository reports no content, giving five root
        // entries instead of six.
        val regionAndGenres = if (repository.hasContent()) {
            createMediaItem(
                FN_NAV_REGIONS,
                null,
                context.getString(R.string.e),
            )
        } else {
            null
        }

        // The append order sets the display order: tops, then regions if present, then favorites,
        // recents, near me and podcasts.
        mediaItems += mostOpenedStations

        regionAndGenres?.let {
            mediaItems += it
        }

        mediaItems += favorites
        mediaItems += recents
        mediaItems += nearMe
        mediaItems += podcasts

        return mediaItems
    }

    /**
     * Each element returned by getRecentStations becomes a folder with id
     * NAV_STATION_REGION_DETAIL/<id>.
     */
    private fun getRegionAndGenresChildren(): List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()
        repository.getRecentStations().forEach { region ->
            createRegionItem(region)
                .also(mediaItems::add)
        }
        return mediaItems
    }

    /**
     * For "NAV_STATION_REGION_DETAIL/42" the id is 42. A non-numeric tail, such as the bare
     * prefix, makes toLong throw NumberFormatException.
     */
    private fun getRegionStationsChildren(regionIdAsStr: String, coords: Coordinates): List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()
        // The region id is the last segment of the node id
        val regionId = regionIdAsStr.split('/').last().toLong()

        repository.getStationsByGenre(regionId, 200).forEach { media ->
            createStationItem(media, coords)
                .also(mediaItems::add)
        }

        return mediaItems
    }

    /**
     * Goes through createPlayableItem, so podcast entries become folders and every other entry
     * becomes a playable leaf.
     */
    private fun getRecentChildren(coords: Coordinates): List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()

        repository.getUserPodcasts().forEach { podcast ->
            createPlayableItem(
                podcast.item,
                coords,
            ).also(mediaItems::add)
        }
        return mediaItems
    }

    /**
     * Each element returned by getTopPodcasts becomes a playable leaf through createStationItem.
     */
    private fun getNearMeChildren(coords: Coordinates): List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()

        repository.getTopPodcasts().forEach { media ->
            createStationItem(media, coords)
                .also(mediaItems::add)
        }

        return mediaItems
    }

    /**
     * Each element returned by getTopStations becomes a folder with id NAV_PODCAST_EPISODES/<id>,
     * which opens through getPodcastChildren.
     */
    private fun getPodcastsChildren(coords: Coordinates): List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()

        repository.getTopStations().forEach { podcast ->
            createPodcastItem(podcast, coords)
                .also(mediaItems::add)
        }

        return mediaItems
    }

    private fun getTopsChildren(coords: Coordinates): List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()

        repository.getStationsLimited(200).forEach { media ->
            createStationItem(media, coords)
                .also(mediaItems::add)
        }

        return mediaItems
    }

    /**
     * For "NAV_PODCAST_EPISODES/7" the id is 7, and the stations returned by getGenreStations(7)
     * become playable leaves.
     */
    private fun getPodcastChildren(podcastId: String, coords: Coordinates) : List<MediaItem> {
        val mediaItems = mutableListOf<MediaItem>()
        // The podcast id is the last segment of the node id
        val id = podcastId.split('/').last().toLong()

        repository.getGenreStations(id).forEach { it ->
            createStationItem(
                it,
                coords,
            ).also(mediaItems::add)
        }

        return mediaItems
    }

    private fun getFavoritesChildren(coords: Coordinates): List<MediaItem> {

        val mediaItems = mutableListOf<MediaItem>()
        // Handles mixed entries the same way as recents: podcasts become folders and the rest
        // become leaves.
        repository.getFavorites().forEach { it ->
            createPlayableItem(
                it.item,
                coords,
            ).also(mediaItems::add)
        }


        return mediaItems
    }

    /**
     * Builds a playable leaf whose media id is the item's raw mediaID, not an id from buildNodeId.
     */
    private fun createStationItem(
        media: Playable,
        coordinates: Coordinates,
    ): MediaItem = createBrowsableItem(
        media.mediaID,
        media.getTitle(),
        media.getSubTitle(coordinates),
        Uri.parse(media.imageURL),
    )

    /**
     * The folder id for podcast id 7 is "NAV_PODCAST_EPISODES/7". getChildren routes it to
     * getPodcastChildren, and getQueueSource turns it into PodcastEpisodes(7).
     */
    private fun createPodcastItem(
        media: Podcast,
        coordinates: Coordinates,
    ): MediaItem = createMediaItem(
        buildNodeId(FN_NAV_PODCAST_EPISODES, media.id),
        Uri.parse(media.artworkUrl),
        media.title,
        media.getSubTitle(coordinates),
    )

    /**
     * The subtitle is a string resource formatted with the region's station count.
     */
    private fun createRegionItem(
        media: Region,
    ): MediaItem = createMediaItem(
        buildNodeId(FN_NAV_STATION_REGION_DETAIL, media.id),
        null,
        media.name,
        context.getString(R.string.d, media.stationCount.toString()),
    )

    /**
     * Marks the item browsable, so the browser asks for its children instead of playing it.
     */
    private fun createMediaItem(
        id: String,
        iconUri: Uri?,
        title: CharSequence?,
        subtitle: CharSequence? = null,
    ): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setTitle(title)
            .setSubtitle(subtitle)
            .setIconUri(iconUri)
            .build()
        return MediaItem(description, MediaItem.FLAG_BROWSABLE)
    }

    /**
     * Same description as createMediaItem, but marked playable, so the item is a leaf.
     */
    private fun createBrowsableItem(
        id: String,
        title: CharSequence?,
        subtitle: CharSequence?,
        iconUri: Uri?,
    ): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setTitle(title)
            .setSubtitle(subtitle)
            .setIconUri(iconUri)
            .build()
        return MediaItem(description, MediaItem.FLAG_PLAYABLE)
    }

    /**
     * Produces "prefix/id". The numeric parts in getChildren and getQueueSource are read back by
     * splitting on the last slash.
     */
    private fun buildNodeId(
        prefix: String,
        id: Long,
    ) = "$prefix/$id"

    /**
     * Creates the media item for [item], whether it is a [Playable] or a [Podcast].
     */
    fun createPlayableItem(
        item: Playable2,
        coordinates: Coordinates,
    ): MediaItem = when (item) {
        is Podcast -> createPodcastItem(item, coordinates)
        else -> createStationItem(item as Playable, coordinates)
    }

    /**
     * Children of the node identified by [nodeId]. For the root id this
     * resolves to [getRootChildren]; unknown nodes yield null.
     */
    fun getChildren(nodeId: String): List<MediaItem>? {
        // Location is resolved on every call, even for root and regions, whose builders don't use
        // it.
        val coords = getLocation.execute()
        return when {
            nodeId == ROOT_ID -> getRootChildren()
            nodeId == FN_NAV_FAVORITES -> getFavoritesChildren(coords)
            nodeId == FN_NAV_RECENTS -> getRecentChildren(coords)
            nodeId == FN_NAV_TOPS -> getTopsChildren(coords)
            nodeId == FN_NAV_REGIONS -> getRegionAndGenresChildren()
            // The exact regions-list check comes earlier. "NAV_STATION_REGION_LIST" does not share
            // this prefix anyway, so it never lands here.
            nodeId.startsWith(FN_NAV_STATION_REGION_DETAIL) -> getRegionStationsChildren(nodeId, coords)
            nodeId == FN_NAV_NEAR_ME -> getNearMeChildren(coords)
            nodeId == FN_NAV_PODCASTS -> getPodcastsChildren(coords)
            nodeId.startsWith(FN_NAV_PODCAST_EPISODES) -> getPodcastChildren(nodeId, coords)
            else -> null
        }
    }

    /**
     * Where the queue created from the node identified by [nodeId] comes from.
     * Returns [QueueSource.None] for a null id, unknown nodes and the root itself.
     */
    fun getQueueSource(nodeId: String?): QueueSource {
        // A null id cannot be matched, so it yields None before any string checks.
        if (nodeId == null) return QueueSource.None
        // Root, the regions list and the podcasts list have no branch here, so they fall through
        // to None. The same NumberFormatException applies to malformed prefixed ids.
        return when {
            nodeId == FN_NAV_FAVORITES -> QueueSource.Favorites
            nodeId == FN_NAV_RECENTS -> QueueSource.Recents
            nodeId == FN_NAV_TOPS -> QueueSource.Tops
            nodeId.startsWith(FN_NAV_STATION_REGION_DETAIL) ->
                QueueSource.RegionDetail(nodeId.split('/').last().toLong())
            nodeId == FN_NAV_NEAR_ME -> QueueSource.NearMe
            nodeId.startsWith(FN_NAV_PODCAST_EPISODES) ->
                QueueSource.PodcastEpisodes(nodeId.split('/').last().toLong())
            else -> QueueSource.None
        }
    }

    /**
     * Free-text search across the catalogue, returned as playable items.
     *
     * Returns null when the search fails.
     */
    fun search(query: String): List<MediaItem>? {
        val coords = getLocation.execute()
        // runCatching turns any exception from the search into null. The mapping runs outside it,
        // so an exception while building items still propagates.
        return runCatching {
            searchRepository.search(query, "")
        }.getOrNull()
            ?.map { createPlayableItem(it, coords) }
    }

    /**
     * Fixed ids are compared exactly. The region-detail and podcast-episode values also act as
     * prefixes for "/<id>" node ids.
     */
    private companion object {
        // Media ids exposed to the system media browser.
        const val ROOT_ID = "__ROOT__"
        const val FN_NAV_TOPS = "NAV_STATION_TOPS"
        const val FN_NAV_FAVORITES = "NAV_FAVORITES"
        const val FN_NAV_RECENTS = "NAV_RECENTS"
        const val FN_NAV_NEAR_ME = "NAV_NEAR_ME"
        const val FN_NAV_PODCASTS = "NAV_PODCASTS"
        const val FN_NAV_REGIONS = "NAV_STATION_REGION_LIST"
        const val FN_NAV_STATION_REGION_DETAIL = "NAV_STATION_REGION_DETAIL"
        const val FN_NAV_PODCAST_EPISODES = "NAV_PODCAST_EPISODES"
    }
}
