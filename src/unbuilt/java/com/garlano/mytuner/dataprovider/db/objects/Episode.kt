/*
 * Turns a podcast episode from the API into a Playable with a title, a date subtitle, an image URL
 * and a single stream. Fields are copied once in the constructor, with a null title or URL
 * becoming an empty string; the subtitle is formatted on first use and cached.
 */
package com.garlano.mytuner.dataprovider.db.objects

import com.garlano.mytuner.dataprovider.api.APIResponse.APIPodcastEpisode
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class Episode(episode: APIPodcastEpisode, val podcastId: Long, private val imageUrlTemplate: String?) : Playable() {

    private val objectId: Long = episode.id
    private val title: String = episode.title ?: ""
    private val publishedSeconds: Long = episode.published
    private val episodeUrl: String = episode.url ?: ""
    private val durationSeconds: Long = episode.duration
    private val mediaUrl: String? = episode.mediaUrl
    private val available: Boolean = episode.available

    private var subTitleCache: String? = null

    companion object {
        private val shortDateFormat: java.text.DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
    }

    override fun equals(other: Any?): Boolean {
        return other is Episode && this.episodeUrl == other.episodeUrl
    }

    override fun getImageURL(): String {
        // Rewrites each size token such as 100x100b in the template to 400x400b; with no template
        // it returns an empty string.
        return imageUrlTemplate?.replace("\\d+x\\d+b".toRegex(), String.format(Locale.US, "%1\$dx%1\$db", 400)) ?: ""
    }

    override fun getMediaID(): String {
        // For object 7 of podcast 3 this yields PodcastEpisode:7/Podcast:3.
        return "PodcastEpisode:${this.objectId}/Podcast:$podcastId"
    }

    override fun getObjectId(): Long {
        return this.objectId
    }

    override fun getSelectedEntityType(): UserDataItem.EntityType {
        return UserDataItem.EntityType.PODCAST
    }

    override fun getSubTitle(coordinates: Coordinates?): String {
        // published is in seconds and Date takes milliseconds; the coordinates play no part.
        if (subTitleCache == null) {
            val date = Date(publishedSeconds * 1000)
            subTitleCache = shortDateFormat.format(date)
        }
        return subTitleCache!!
    }

    override fun getTitle(): String {
        return title
    }

    override fun getStreams(): List<StreamQueue> {
        // The episode URL becomes one queue with position -1.
        return listOf(StreamQueue(StreamUrl(episodeUrl)))
    }

    override fun hashCode(): Int {
        return objectId.hashCode()
    }

    override fun isPlayable(): Boolean {
        return true
    }

    fun getEpisodeId(): Long {
        return objectId
    }

    fun getDurationSeconds(): Long {
        return durationSeconds
    }

    fun getDurationText(): String? {
        val totalSeconds = getDurationSeconds()
        // Zero or negative durations give no text.
        if (totalSeconds <= 0) return null

        // 3725 seconds gives 1 hour and 2 minutes, so "1h 02m"; 59 seconds gives "0m", since
        // leftover seconds are dropped.
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60

        return if (hours > 0) {
            String.format(Locale.US, "%dh %02dm", hours, minutes)
        } else {
            String.format(Locale.US, "%dm", minutes)
        }
    }

    fun getMediaUrl(): String? {
        return mediaUrl
    }

    fun isAvailable(): Boolean {
        return available
    }
}
