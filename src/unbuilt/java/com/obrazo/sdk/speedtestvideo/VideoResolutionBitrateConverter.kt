/*
 * Finds a bitrate for a resolution by trying an exact match, then its transpose(), then the known
 * resolution with the closest pixel count. For example, with 1280x720 and 640x360 known, 854x480
 * picks 640x360, which is 179,520 pixels away versus 511,680. It returns null only when no
 * renditions were given.
 */
package com.obrazo.sdk.speedtestvideo

import com.obrazo.sdk.speedtestvideo.config.Rendition
import com.obrazo.sdk.speedtestvideo.config.Resolution
import kotlin.math.abs

internal class VideoResolutionBitrateConverter(renditions: List<Rendition>) {

  /**
   * If two renditions share a resolution, associate keeps the later one's bitrate.
   */
  val bitrateByResolution: Map<Resolution, Int> =
    renditions.associate { rendition -> rendition.resolution to rendition.bitrate }

  fun bitrateFor(resolution: Resolution): Int? =
    bitrateByResolution[resolution] ?: bitrateByResolution[resolution.transpose()]
    ?: bitrateByResolution.keys.minByOrNull { knownResolution ->
      abs((knownResolution.widthPx * knownResolution.heightPx) - (resolution.widthPx * resolution.heightPx))
    }?.let { closestResolution -> bitrateByResolution[closestResolution] }
}
