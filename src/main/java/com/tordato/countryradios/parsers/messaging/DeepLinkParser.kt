/*
 * Turns key-value link data into a NavigationTarget by checking keys in a fixed priority: radio,
 * then podcasts, then tab, then present. parseTarget takes any key-to-string lookup, and
 * parseExtras supplies one backed by a Bundle.
 */
package com.tordato.countryradios.parsers.messaging

import android.os.Bundle
import com.tordato.countryradios.parsers.model.NavigationTarget

object DeepLinkParser {

    fun parseTarget(readString: (String) -> String?): NavigationTarget? {
        // Any exception, such as toLong on a non-numeric id, becomes null. For example, radio="42"
        // gives PlayRadio(42), but radio="abc" gives null without trying the later keys.
        return runCatching<NavigationTarget?> {
            val radioId = readString("radio")
            if (radioId != null) {
                return@runCatching NavigationTarget.PlayRadio(radioId.toLong(), addFavorite = false)
            }

            val podcastId = readString("podcasts")
            if (podcastId != null) {
                return@runCatching NavigationTarget.ShowPodcastEpisodes(
                    podcastId.toLong(),
                    addFavorite = false,
                )
            }

            val tabKey = readString("tab")
            if (tabKey != null) {
                // An unrecognized tab value returns null here instead of falling through to the
                // present check.
                return@runCatching when (tabKey) {
                    "home", "nationals" -> NavigationTarget.OpenHomeTab(readString("home_tab_key"))
                    "podcasts" -> NavigationTarget.MenuPodcasts
                    "stations" -> NavigationTarget.MenuStationsOrLocals
                    else -> null
                }
            }

            if (readString("present") == "pro_version") {
                return@runCatching NavigationTarget.PresentBuyPro
            }
            null
        }.getOrNull()
    }

    fun parseExtras(extras: Bundle): NavigationTarget? {
        return parseTarget { getBundleString(extras, it) }
    }

    private fun getBundleString(bundle: Bundle, key: String): String? {
        return bundle.getString(key)
    }
}
