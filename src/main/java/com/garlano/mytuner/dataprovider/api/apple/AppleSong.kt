/*
 * Holds one matched song, resizing its artwork URL once, when the object is built.
 */
package com.garlano.mytuner.dataprovider.api.apple

class AppleSong(
    val trackId: Long,
    val trackName: String,
    val artist: String,
    artworkUrl: String,
    val countryCode: String,
    val previewUrl: String
) {

    /**
     * Example: "…/60x60bb.jpg" becomes "…/400x400bb.jpg", and a URL with no size token stays
     * unchanged.
     */
    private val artworkUrl: String = ArtworkUtils.resizeArtworkUrl(artworkUrl, 400)

    val artwork: String
        get() = artworkUrl

    companion object {
        @JvmField
        val EMPTY = AppleSong(0, "", "", "", "", "")
    }
}
