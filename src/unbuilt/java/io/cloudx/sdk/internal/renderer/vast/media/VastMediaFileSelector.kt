package io.cloudx.sdk.internal.renderer.vast.media

import io.cloudx.sdk.internal.connectioninfo.ConnectionType
import io.cloudx.sdk.internal.renderer.vast.VastMediaFile
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import kotlin.comparisons.compareBy
import kotlin.math.abs

/**
 * Picks a single [VastMediaFile] from a list of media files for the given screen size
 * and target bitrate.
 *
 * Selection order:
 *  1. Prefer video/mp4, then video/webm, then any other MIME type.
 *  2. Pick the file whose (width × height) is closest to the screen resolution.
 *  3. Pick the file whose bitrate is closest to the target bitrate.
 *  4. Break remaining ties by URL.
 *
 * Skips media files whose [VastMediaFile.url] does not parse as an HTTP(S) URL.
 */
object VastMediaFileSelector {

    /**
     * Default bitrate target (kbps), used when no connection-specific target is given.
     */
    const val DEFAULT_TARGET_BITRATE_KBPS: Int = 1200

    /**
     * Static bitrate target (kbps) derived from [ConnectionType].
     */
    fun bitrateForConnection(type: ConnectionType?): Int = when (type) {
        null, ConnectionType.Unknown -> DEFAULT_TARGET_BITRATE_KBPS // 1200 kbps
        ConnectionType.WIFI, ConnectionType.Ethernet -> 2500
        ConnectionType.Mobile5g -> 1500
        ConnectionType.Mobile4g -> 1500
        ConnectionType.Mobile3g -> 700
        ConnectionType.Mobile2g -> 700
        ConnectionType.MobileUnknown -> 700
    }

    /**
     * Comparison is lexicographic, so MIME rank dominates: an exact-resolution webm still loses to
     * any mp4. Returns null when the list is empty or no URL parses. Example: a 1080×1920 screen
     * is 2,073,600 px, and a 720×1280 file is 921,600 px, giving a resolution delta of 1,152,000.
     */
    fun select(
        mediaFiles: List<VastMediaFile>,
        screenWidthPx: Int,
        screenHeightPx: Int,
        targetBitrateKbps: Int = DEFAULT_TARGET_BITRATE_KBPS,
    ): VastMediaFile? = mediaFiles
        .filter { it.url.toHttpUrlOrNull() != null }
        .minWithOrNull(
            compareBy(
                { mimeRank(it.mimeType) },
                { resolutionDelta(it, screenWidthPx, screenHeightPx) },
                { bitrateDelta(it, targetBitrateKbps) },
                { it.url },
            )
        )

    // Lower rank is preferred: mp4 first, then webm, then everything else.
    private fun mimeRank(mimeType: String): Int = when (mimeType) {
        "video/mp4" -> 0
        "video/webm" -> 1
        else -> 2
    }

    // Unknown resolution → largest delta so it loses to any known candidate.
    private fun resolutionDelta(file: VastMediaFile, screenWidthPx: Int, screenHeightPx: Int): Long {
        return if (file.widthPx > 0 && file.heightPx > 0) {
            // Widening to Long before multiplying keeps large dimensions from overflowing Int,
            // since 50000×50000 already exceeds Int.MAX_VALUE.
            abs(file.widthPx.toLong() * file.heightPx -
                    screenWidthPx.toLong() * screenHeightPx)
        } else {
            // Files with unknown size all tie here, so they are ordered by bitrate and then URL.
            Long.MAX_VALUE
        }
    }

    // Unknown bitrate → largest delta so it loses to any known candidate.
    private fun bitrateDelta(file: VastMediaFile, targetBitrateKbps: Int): Int {
        return if (file.bitrateKbps != null) {
            // Example: a target of 2500 and a file at 1800 kbps give a delta of 700.
            abs(file.bitrateKbps - targetBitrateKbps)
        } else {
            Int.MAX_VALUE
        }
    }
}
