/*
 * Builds a playable podcast episode from an API response. All fields are copied once at
 * construction and exposed through the Playable and navigation interfaces. Playback uses a single
 * stream queue built from the media URL. The publish date is formatted on first subtitle request
 * and cached. Artwork URLs have their size segment rewritten to a fixed 400 pixels.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class PodcastEpisode(
        episode: APIPodcastEpisode,
        private val podcastId: Long,
        private val artworkUrl: String?,
) : Playable() {
    companion object {
        /**
         * Shared by all episodes and uses the default locale, so subtitles follow the device
         * language.
         */
        private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    }

    private var formattedPublishDate: String? = null
    private val episodeTitle: String
    private val episodeId: Long
    private val parsedDateSeconds: Long
    val mediaUrl: String
    private val durationSeconds: Long

    /**
     * Whether the episode has its extended info (summary, transcript) to show; the older Episode
     * class called this available.
     */
    val isAvailable: Boolean

    /**
     * A missing title or media URL becomes an empty string, so both stay non-null.
     */
    init {
        episodeId = episode.id
        episodeTitle = episode.title ?: ""
        parsedDateSeconds = episode.parsedDateSeconds
        mediaUrl = episode.mediaUrl ?: ""
        durationSeconds = episode.duration
        isAvailable = episode.hasExtendedInfo
    }

    override val streams: List<StreamQueue>
        get() = listOf(
            StreamQueue(
                    URLWrapper(mediaUrl)))

    override val isOnDemand: Boolean
        get() = true

    /**
     * Two episodes are equal when their media URLs match, whatever their ids.
     */
    override fun equals(other: Any?) =
            other is PodcastEpisode && mediaUrl == other.mediaUrl

    fun getEpisodeId() = episodeId

    override val imageURL: String
        get() =
            if (artworkUrl != null) {
                // Produces "400x400b", so ".../100x100b.jpg" becomes ".../400x400b.jpg". URLs
                // without that pattern are left unchanged.
                val imageSize = String.format(Locale.US, "%1\$dx%1\$db", 400)
                artworkUrl.replace("\\d+x\\d+b".toRegex(), imageSize)
            } else {
                ""
            }

    override val mediaID: String
        get() = "PodcastEpisode:${objectId}/Podcast:${podcastId}"

    override val objectId: Long
        get() = episodeId

    override val selectedEntityType: UserDataItem.EntityType
        get() = UserDataItem.EntityType.PODCAST

    override fun getSubTitle(location: Coordinates?): String {
        if (formattedPublishDate == null) {
            // The API gives seconds, while Date expects milliseconds.
            val publishDate = Date(parsedDateSeconds * 1000)
            formattedPublishDate = dateFormat.format(publishDate)
        }

        return formattedPublishDate!!
    }

    override val title: String
        get() = episodeTitle

    fun getPodcastId() = podcastId

    fun getDurationSeconds() = durationSeconds

    val durationText: String?
        get() {
            // Seconds are dropped. For example, 3725 becomes "1h 02m", 125 becomes "2m", and 59
            // becomes "0m".
            if (durationSeconds <= 0) return null
            val hours = durationSeconds / 3600
            val minutes = (durationSeconds % 3600) / 60
            return if (hours > 0) {
                String.format(Locale.US, "%dh %02dm", hours, minutes)
            } else {
                String.format(Locale.US, "%dm", minutes)
            }
        }

    override fun hashCode() = objectId.hashCode()
}
