/*
 * Closed set of actions a parsed link can request. The radio and podcast actions also carry
 * whether to add the item to favourites.
 */
package com.tordato.countryradios.parsers.model

sealed interface AppProxyAction {
    data class PlayRadio(val id: Long, val addFavorite: Boolean) : AppProxyAction
    data class ShowPodcastEpisodes(val id: Long, val addFavorite: Boolean) : AppProxyAction
    data class OpenHomeTab(val tabKey: String?) : AppProxyAction
    object MenuStationsOrLocals : AppProxyAction
    object MenuPodcasts : AppProxyAction
    object PresentBuyPro : AppProxyAction
}
