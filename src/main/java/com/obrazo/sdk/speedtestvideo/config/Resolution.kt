/*
 * Serializable pixel width and height; transpose swaps them, e.g. 1920x1080 becomes 1080x1920.
 */
package com.obrazo.sdk.speedtestvideo.config

import kotlinx.serialization.Serializable

@Serializable
data class Resolution(
    val widthPx: Int,
    val heightPx: Int
) {

    fun transpose(): Resolution {
        return Resolution(
            heightPx,
            widthPx
        )
    }
}
