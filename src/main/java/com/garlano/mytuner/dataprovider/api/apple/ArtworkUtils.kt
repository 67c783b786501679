/*
 * Rewrites the size token inside artwork URLs.
 */
package com.garlano.mytuner.dataprovider.api.apple

import java.util.Locale

object ArtworkUtils {

    fun resizeArtworkUrl(inUrl: String, desiredSize: Int): String =
        replaceArtworkSize(inUrl, desiredSize)

    private fun replaceArtworkSize(inUrl: String, desiredSize: Int): String {
        // Example: a size of 400 gives "400x400b". Every match of digits, x, digits and b is
        // replaced.
        val newSize = String.format(Locale.US, "%1\$dx%1\$db", desiredSize)
        return Regex("\\d+x\\d+b").replace(inUrl, newSize)
    }
}
