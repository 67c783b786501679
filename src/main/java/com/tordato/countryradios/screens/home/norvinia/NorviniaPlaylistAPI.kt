package com.tordato.countryradios.screens.home.norvinia

import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo

/**
 * The playlists the news page lists: the user's personalized playlist first, then the service's channels.
 */
object NorviniaPlaylistAPI {
    fun toInfo(playlists: List<NorviniaPlaylistInfo>): List<NorviniaPlaylistInfo> =
        listOf(NorviniaViewModel.PERSONALIZED_FOR_YOU) + playlists
}
