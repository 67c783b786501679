package com.tordato.countryradios.parsers

import android.net.Uri
import android.os.Bundle
import com.tordato.countryradios.parsers.applinks.AppLinkParser
import com.tordato.countryradios.parsers.messaging.DeepLinkParser
import com.tordato.countryradios.parsers.model.NavigationTarget
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppLinkParserTest {

    private fun parse(link: String) = AppLinkParser.parseAppLink(Uri.parse(link))

    @Test
    fun appLinksGiveTheirTargetsAndOnlyAddFavoriteOneAddsToTheFavourites() {
        assertEquals(NavigationTarget.PlayRadio(9L, true), parse("countryradios://radio/9?add_favorite=1"))
        // Only the literal value 1 turns on adding to favourites; "true" is read as off.
        assertEquals(NavigationTarget.PlayRadio(9L, false), parse("countryradios://radio/9?add_favorite=true"))
        assertEquals(NavigationTarget.ShowPodcastEpisodes(104L, false), parse("countryradios://podcasts/104"))
        // Under tab, the nationals path carries the home tab key as its last segment, while
        // stations maps to a fixed target.
        assertEquals(NavigationTarget.OpenHomeTab("NEAR_ME"), parse("countryradios://tab/nationals/NEAR_ME"))
        assertEquals(NavigationTarget.MenuStationsOrLocals, parse("countryradios://tab/stations"))
        // A web link names a station by its slug, a podcast by the segment after /podcasts.
        assertEquals(NavigationTarget.PlayRadio("glasgow", false), parse("https://radios.example/glasgow"))
        assertEquals(NavigationTarget.ShowPodcastEpisodes("101", true), parse("http://radios.example/podcasts/101?add_favorite=1"))
    }

    @Test
    fun malformedOrUnknownLinksGiveNoTarget() {
        for (link in listOf("countryradios://radio/abc", "countryradios://radio", "countryradios:///9", "countryradios://tab/world",
                "countryradios://news/1", "https://radios.example/", "https://radios.example/podcasts", "market://details?id=x")) {
            // The link doubles as the failure message, so a failing case names itself.
            assertEquals(link, null, parse(link))
        }
    }

    @Test
    fun pushExtrasAreReadRadioFirstThenPodcastsTabAndPresent() {
        fun extras(vararg pairs: Pair<String, String>) = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
        // A radio extra wins over tab=home when both are present.
        assertEquals(NavigationTarget.PlayRadio(3L, false), DeepLinkParser.parseExtras(extras("tab" to "home", "radio" to "3")))
        assertEquals(NavigationTarget.OpenHomeTab("RECENTS"), DeepLinkParser.parseExtras(extras("tab" to "home", "home_tab_key" to "RECENTS")))
        assertEquals(NavigationTarget.PresentBuyPro, DeepLinkParser.parseExtras(extras("present" to "pro_version")))
        // An unparseable radio id gives null instead of falling through to the home tab.
        assertEquals(null, DeepLinkParser.parseExtras(extras("radio" to "x", "tab" to "home")))
        // A Bundle holding only a local push marker carries no target.
        assertEquals(null, DeepLinkParser.parseExtras(extras("local_push_feature" to "local_push")))
    }
}
