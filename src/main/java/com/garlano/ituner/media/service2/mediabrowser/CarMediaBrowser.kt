/*
 * Builds the browse tree that a car media client walks. loadNode turns a node id into child
 * MediaItems taken from AppContentRepository, and search turns search results into items the same
 * way. mapParentIdToPlaylist turns the node that playback started from into a PlaylistOrigin. Node
 * ids are either fixed constants or "<type>/<id>" strings built by formatMediaId and read back by
 * parseIDFromNode, so those two must stay in step. Each browse or search call first fetches the
 * last location, which is passed into item subtitles, and results go to a callback, with null for
 * an unknown node or a failed search.
 */
package com.garlano.ituner.media.service2.mediabrowser

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.queue.PlaylistOrigin
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.DatabaseManager
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Coordinates
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

import timber.log.Timber

class CarMediaBrowser(
    private val context: Context,
    private val repository: AppContentRepository,
    private val searchRepository: SearchRepository,
    private val getLocation: GetLastLocationAny
) {

    companion object {
        private const val MEDIA_ID_DELIMITER = '/'

        const val BROWSABLE_ROOT = "__ROOT__"
        const val NODE_EMPTY = "__EMPTY__"

        const val PLAYABLE_RADIO = "RADIO"
        const val PLAYABLE_PODCAST_EPISODE = "PODCAST_EPISODE"

        /**
         * BROWSABLE_STATION_REGION_DETAIL and BROWSABLE_PODCAST_EPISODES are matched by prefix in
         * loadNode and mapParentIdToPlaylist. A new constant that starts with either of them would
         * be caught by that branch.
         */
        const val BROWSABLE_TOP_STATIONS = "NAV_STATION_TOPS"
        const val BROWSABLE_FAVORITES = "NAV_FAVORITES"
        const val BROWSABLE_RECENTS = "NAV_RECENTS"
        const val BROWSABLE_NEAR_ME = "NAV_NEAR_ME"
        const val BROWSABLE_STATION_REGION_LIST = "NAV_STATION_REGION_LIST"
        const val BROWSABLE_STATION_REGION_DETAIL = "NAV_STATION_REGION_DETAIL"
        const val BROWSABLE_PODCASTS = "NAV_PODCASTS"
        const val BROWSABLE_PODCAST_EPISODES = "NAV_PODCAST_EPISODES"
    }

    /**
     * Fixed ids are compared exactly, and the two detail ids are matched by prefix. For example,
     * "NAV_STATION_REGION_DETAIL/42" yields region 42 and up to 200 of its stations. An id
     * matching no branch passes null to result. Nothing here catches exceptions, so a repository
     * failure or a non-numeric trailing id propagates to the caller instead of reaching result.
     */
    fun loadNode(nodeId: String, result: (List<MediaItem>?) -> Unit) {
        val location = getLocation.execute()
        val children = when {
            nodeId == BROWSABLE_ROOT -> {
                // The database check runs only for the root, before buildRootBrowsable, which
                // queries the repository through hasStationsByRegions.
                checkDatabaseInitialized()
                buildRootBrowsable()
            }

            nodeId == BROWSABLE_FAVORITES ->
                repository.getFavorites().map { mapUserSelectable(it.selectable, location) }

            nodeId == BROWSABLE_RECENTS ->
                repository.getRecents().map { mapUserSelectable(it.selectable, location) }

            nodeId == BROWSABLE_TOP_STATIONS ->
                repository.getTopStations(200).map { buildPlayableNode(it, location) }

            nodeId == BROWSABLE_STATION_REGION_LIST ->
                repository.getStationRegions().map { buildRegionNode(it) }

            nodeId.startsWith(BROWSABLE_STATION_REGION_DETAIL) -> {
                val regionId = nodeId.parseIDFromNode()
                repository.getStationsFromRegion(regionId, 200)
                    .map { buildPlayableNode(it, location) }
            }

            nodeId == BROWSABLE_NEAR_ME ->
                repository.getNearMeStations().map { buildPlayableNode(it, location) }

            nodeId == BROWSABLE_PODCASTS ->
                repository.getPodcasts().map { buildPodcastNode(it, location) }

            nodeId.startsWith(BROWSABLE_PODCAST_EPISODES) -> {
                val podcastId = nodeId.parseIDFromNode()
                repository.getPodcastEpisodes(podcastId)
                    .map { buildPlayableNode(it, location) }
            }

            else -> null
        }
        result(children)
    }

    fun search(query: String, result: (List<MediaItem>?) -> Unit) {
        val location = getLocation.execute()
        // runCatching turns any exception from the search into null, which the callback then
        // receives, just as an unknown node does in loadNode.
        val children = runCatching {
            searchRepository.searchSingle(query)
        }.getOrNull()?.let { searchResult ->
            searchResult.map { mapUserSelectable(it, location) }
        }
        result(children)
    }

    /**
     * Smart casting after the null check lets the later branches call startsWith. The root, the
     * region list, the podcast list and any other id all fall to None. A detail id such as
     * "NAV_PODCAST_EPISODES/7" carries its id into the origin.
     */
    fun mapParentIdToPlaylist(activeTreeNode: String?): PlaylistOrigin {
        return when {
            activeTreeNode == null -> PlaylistOrigin.None
            activeTreeNode == BROWSABLE_FAVORITES -> PlaylistOrigin.FavoriteStations
            activeTreeNode == BROWSABLE_RECENTS -> PlaylistOrigin.RecentStations
            activeTreeNode == BROWSABLE_TOP_STATIONS -> PlaylistOrigin.TopStations
            activeTreeNode.startsWith(BROWSABLE_STATION_REGION_DETAIL) -> {
                val regionId = activeTreeNode.parseIDFromNode()
                PlaylistOrigin.RegionStations(regionId)
            }
            activeTreeNode == BROWSABLE_NEAR_ME -> PlaylistOrigin.NearMeStations
            activeTreeNode.startsWith(BROWSABLE_PODCAST_EPISODES) -> {
                val podcastId = activeTreeNode.parseIDFromNode()
                PlaylistOrigin.Podcast(podcastId)
            }
            else -> PlaylistOrigin.None
        }
    }

    /**
     * When the database is missing, a session is requested and existence is checked again. If it
     * is still absent, the RuntimeException escapes loadNode. Otherwise the application's database
     * is fetched again.
     */
    private fun checkDatabaseInitialized() {
        if (!DatabaseManager.databaseExists(context)) {
            val initialized =
                DatabaseManager.getSession(context)
            Timber.tag("CarMediaBrowser").d("Initialized database: $initialized")
            if (!DatabaseManager.databaseExists(context)) {
                throw RuntimeException("Content database not initialized")
            }
            MyApplication.getInstance().getDatabase()
            Timber.tag("CarMediaBrowser").d("Recreated dao session")
        }
    }

    private fun buildRootBrowsable(): MutableList<MediaItem> {
        val items = mutableListOf<MediaItem>()
        val topStationsNode = buildBrowsableNode(
            mediaId = BROWSABLE_TOP_STATIONS,
            title = context.getString(R.string.TRANS_HOME_HEADER_TOP),
            iconUri = null
        )
        val favoritesNode = buildBrowsableNode(
            mediaId = BROWSABLE_FAVORITES,
            title = context.getString(R.string.TRANS_HOME_HEADER_FAVORITES),
            iconUri = null
        )
        val recentsNode = buildBrowsableNode(
            mediaId = BROWSABLE_RECENTS,
            title = context.getString(R.string.TRANS_HOME_HEADER_RECENTS),
            iconUri = null
        )
        val nearMeNode = buildBrowsableNode(
            mediaId = BROWSABLE_NEAR_ME,
            title = context.getString(R.string.TRANS_HOME_HEADER_NEAR_ME),
            iconUri = null
        )
        val podcastsNode = buildBrowsableNode(
            mediaId = BROWSABLE_PODCASTS,
            title = context.getString(R.string.TRANS_DRAWER_ROW_PODCASTS),
            iconUri = null
        )
        // The regions entry is added only when the repository reports region data. The root
        // therefore has five or six items, in the order top, regions, favorites, recents, near me,
        // podcasts.
        val regionsNode = if (repository.hasStationsByRegions()) {
            buildBrowsableNode(
                mediaId = BROWSABLE_STATION_REGION_LIST,
                title = context.getString(R.string.TRANS_DRAWER_ROW_LOCAL_REGIONS),
                iconUri = null
            )
        } else null

        items += topStationsNode
        if (regionsNode != null) items += regionsNode
        items += favoritesNode
        items += recentsNode
        items += nearMeNode
        items += podcastsNode

        return items
    }

    private fun buildBrowsableNode(
        mediaId: String,
        title: CharSequence,
        iconUri: Uri?,
        subTitle: CharSequence? = null
    ): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(title)
            .setSubtitle(subTitle)
            .setIconUri(iconUri)
            .build()
        // A browsable item has children, which the client requests by passing this media id back
        // to loadNode.
        return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
    }

    private fun buildPlayableNode(
        mediaId: String,
        title: CharSequence,
        subTitle: CharSequence,
        iconUri: Uri?
    ): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(mediaId)
            .setTitle(title)
            .setSubtitle(subTitle)
            .setIconUri(iconUri)
            .build()
        // The media id of a playable item comes straight from the content, not from formatMediaId,
        // so mapParentIdToPlaylist never sees it as a parent.
        return MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE)
    }

    /**
     * For example, a region with id 42 and 15 stations becomes "NAV_STATION_REGION_DETAIL/42",
     * with the count formatted into the stations label.
     */
    private fun buildRegionNode(region: RegionData): MediaItem {
        return buildBrowsableNode(
            mediaId = formatMediaId(BROWSABLE_STATION_REGION_DETAIL, region.id),
            title = region.name,
            iconUri = null,
            subTitle = context.getString(R.string.TRANS_COUNT_LABEL_STATIONS, region.stationsCount.toString())
        )
    }

    /**
     * A null title or subtitle becomes an empty string. The image URL is passed unchanged to
     * Uri.parse.
     */
    private fun buildPlayableNode(radio: Playable, location: Coordinates?): MediaItem {
        return buildPlayableNode(
            mediaId = radio.mediaID,
            title = radio.title.orEmpty(),
            subTitle = radio.getSubTitle(location).orEmpty(),
            iconUri = Uri.parse(radio.imageURL)
        )
    }

    /**
     * Podcasts are browsable rather than playable: opening one sends "NAV_PODCAST_EPISODES/<id>"
     * back to loadNode, which lists its episodes.
     */
    private fun buildPodcastNode(podcast: Podcast, location: Coordinates?): MediaItem {
        return buildBrowsableNode(
            mediaId = formatMediaId(BROWSABLE_PODCAST_EPISODES, podcast.id),
            title = podcast.title,
            subTitle = podcast.getSubTitle(location),
            iconUri = Uri.parse(podcast.artworkUrl)
        )
    }

    /**
     * Any selectable that is not a Podcast is cast to Playable, so a selectable of some other type
     * throws ClassCastException.
     */
    private fun mapUserSelectable(selectable: UserSelectable, location: Coordinates?): MediaItem {
        return when (selectable) {
            is Podcast -> buildPodcastNode(selectable, location)
            else -> buildPlayableNode(selectable as Playable, location)
        }
    }

    // Media ids have the form "<type>/<id>"; returns the trailing id.
    private fun String.parseIDFromNode(): Long {
        // For example, "NAV_PODCAST_EPISODES/7" yields 7. A string without the delimiter is parsed
        // whole and throws NumberFormatException.
        return this.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
    }

    private fun formatMediaId(typeId: String, id: Long): String {
        // For example, "NAV_PODCAST_EPISODES" with id 7 gives "NAV_PODCAST_EPISODES/7", which
        // parseIDFromNode reads back as 7.
        return "$typeId$MEDIA_ID_DELIMITER${id}"
    }

}
