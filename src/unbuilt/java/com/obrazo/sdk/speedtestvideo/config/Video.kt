/*
 * Describes a serializable video and lazily indexes its renditions so that a bitrate maps to a
 * rendition name or to a fallback.
 */
package com.obrazo.sdk.speedtestvideo.config

import kotlinx.serialization.Serializable

@Serializable
internal data class Video(
    val adaptivePlaylistUrls: List<AssetUrl>,
    val renditions: List<Rendition>,
) {
    private val renditionsByUrl: Map<String?, Rendition> by lazy {
        renditions.associateBy { it.name }
    }

    /**
     * When bitrates repeat, the last rendition listed wins.
     */
    val renditionsByBitrate: Map<Int, Rendition> by lazy {
        renditions.associateBy { it.bitrate }
    }

    fun urlForBitrate(bitrate: Int, default: String = "Unknown") =
        renditionsByBitrate[bitrate]?.name ?: default
}
