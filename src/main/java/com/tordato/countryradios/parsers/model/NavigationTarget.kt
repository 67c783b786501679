/*
 * Closed set of destinations a parsed link can open. PlayRadio and ShowPodcastEpisodes identify
 * their item either by numeric id or by website slug.
 */
package com.tordato.countryradios.parsers.model

sealed interface NavigationTarget {

    data class PlayRadio(
        val eitherRadioID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : NavigationTarget {

        /**
         * Each secondary constructor fills one of id and slug and sets the other to null, so
         * PlayRadio(42, false) holds id 42 and no slug.
         */
        constructor(radioId: Long, addFavorite: Boolean) :
                this(radioId, null, addFavorite)

        constructor(websiteSlug: String, addFavorite: Boolean) :
                this(null, websiteSlug, addFavorite)
    }

    data class ShowPodcastEpisodes(
        val eitherPodcastID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : NavigationTarget {

        constructor(podcastId: Long, addFavorite: Boolean) :
                this(podcastId, null, addFavorite)

        constructor(websiteSlug: String, addFavorite: Boolean) :
                this(null, websiteSlug, addFavorite)
    }

    data object PresentBuyPro : NavigationTarget

    /**
     * tabKey is null when the link carried no home_tab_key.
     */
    data class OpenHomeTab(val tabKey: String?) : NavigationTarget

    data object MenuPodcasts : NavigationTarget

    data object MenuStationsOrLocals : NavigationTarget
}
