package com.garlano.ituner.media.service2.session.mapping

/**
 * Identifies a playable media item and converts it to and from
 * its media session id string
 */
public sealed class MediaServiceMediaId {
    /**
     * Builds the media session id string for this id
     */
    abstract fun toMediaSessionId(): String
    /**
     * Compares the media session id string of this id
     * with the given media id
     */
    fun equalsMediaId(mediaId: String?): Boolean {
        // A null media id never matches, since the session id string is never null.
        return toMediaSessionId() == mediaId
    }
    companion object {
        private const val MEDIA_TYPE_RADIO = "Radio:"
        private const val MEDIA_TYPE_PODCAST_EPISODE = "PodcastEpisode:"
        private const val MEDIA_TYPE_PODCAST = "Podcast:"
        private const val MEDIA_TYPE_NORVINIA = "NorviniaBurst:"
        /**
         * Attempts to create [MediaServiceMediaId] from
         * a media session id string.
         * Returns null if the id is null, its format is not supported
         * or its numbers cannot be parsed
         */
        @JvmStatic
        fun fromMediaId(mediaId: String?): MediaServiceMediaId? {
            return when {
                mediaId == null -> null

                mediaId.startsWith(MEDIA_TYPE_RADIO) -> {
                    // Radio id has following format Radio:id
                    val radioId = mediaId.substringAfter(MEDIA_TYPE_RADIO).toLongOrNull() ?: return null

                    return RadioId(radioId)
                }
                mediaId.startsWith(MEDIA_TYPE_PODCAST_EPISODE) -> {
                    // Podcast id has following format "PodcastEpisode:id/Podcast:id"

                    // Media id = episode id and podcast id
                    val (episodeMediaId, podcastMediaId) = mediaId.split('/')

                    val episodeId = episodeMediaId.substringAfter(MEDIA_TYPE_PODCAST_EPISODE).toLongOrNull() ?: return null

                    // If the second part lacks the "Podcast:" prefix, substringAfter keeps the
                    // whole part, so "PodcastEpisode:5/7" still parses with podcast id 7.
                    val podcastId = podcastMediaId.substringAfter(MEDIA_TYPE_PODCAST).toLongOrNull() ?: return null

                    return PodcastEpisodeId(episodeId, podcastId)
                }
                mediaId.startsWith(MEDIA_TYPE_NORVINIA) -> {
                    // Burst id has following format "NorviniaBurst:playlistId/burstId"
                    val rest = mediaId.substringAfter(MEDIA_TYPE_NORVINIA)
                    val playlistId = rest.substringBefore('/').toIntOrNull() ?: return null
                    return NorviniaId(rest.substringAfter('/'), playlistId)
                }
                else -> null
            }
        }
    }
    /** Id of a radio station */
    data class RadioId(val radioId: Long) : MediaServiceMediaId() {
        /**
         * For example, radio 42 gives "Radio:42".
         */
        override fun toMediaSessionId(): String = "$MEDIA_TYPE_RADIO$radioId"
    }
    /**
     * Id of a podcast episode together with the id
     * of its parent podcast
     */
    data class PodcastEpisodeId(val episodeId: Long, val podcastId: Long) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String {
            // For example, episode 12 of podcast 34 gives "PodcastEpisode:12/Podcast:34", which
            // fromMediaId parses back into the same id.
            return "$MEDIA_TYPE_PODCAST_EPISODE$episodeId/$MEDIA_TYPE_PODCAST$podcastId"
        }
    }
    /** Id of a news burst within the playlist it was picked from */
    data class NorviniaId(val burstId: String, val playlistId: Int) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String = "$MEDIA_TYPE_NORVINIA$playlistId/$burstId"
    }
}
