/*
 * Converts playable ids between typed values and a prefixed string form. parse picks RadioId,
 * PodcastEpisodeId or NorviniaId by prefix, and each subtype's idString writes the same layout
 * back, so parsing an idString gives an equal value. matches compares that string with a raw id.
 */
package com.garlano.ituner.media.service2.session.mapping

sealed interface MediaId {
    val idString: String

    companion object {
        /**
         * Returns null for a null input, an unknown prefix or a number that does not parse;
         * "Radio:42" gives RadioId(42) and "Radio:abc" gives null.
         */
        fun parse(actionId: String?): MediaId? {
            if (actionId == null) return null

            if (actionId.startsWith("Radio:")) {
                val radioId =
                    actionId.substringAfter("Radio:").toLongOrNull() ?: return null
                return RadioId(radioId)
            } else if (actionId.startsWith("PodcastEpisode:")) {
                val (epString, castString) = actionId.split('/')
                val epId = epString.substringAfter("PodcastEpisode:").toLongOrNull() ?: return null
                val castId = castString.substringAfter("Podcast:").toLongOrNull() ?: return null
                return PodcastEpisodeId(epId, castId)
            } else if (actionId.startsWith("NorviniaBurst:")) {
                val rest = actionId.substringAfter("NorviniaBurst:")
                val playlistId = rest.substringBefore('/').toIntOrNull() ?: return null
                // Only the first '/' splits, so "NorviniaBurst:12/a/b" gives playlist 12 and burst
                // id "a/b".
                return NorviniaId(rest.substringAfter('/'), playlistId)
            }

            return null
        }
    }

    fun matches(mediaId: String?): Boolean = idString == mediaId

    data class RadioId(
        val radioId: Long
    ) : MediaId {
        override val idString: String
            get() = "Radio:$radioId"
    }

    data class PodcastEpisodeId(
        val episodeId: Long,
        val podcastId: Long
    ) : MediaId {
        override val idString: String
            get() = "PodcastEpisode:$episodeId/Podcast:$podcastId"
    }

    data class NorviniaId(
        val burstId: String,
        val playlistId: Int
    ) : MediaId {
        override val idString: String
            get() = "NorviniaBurst:$playlistId/$burstId"
    }
}
