/*
 * Holds whether any topics are selected and the playlists to show.
 */
package com.tordato.countryradios.screens.home.norvinia

import com.garlano.mytuner.dataprovider.db.objects.NorviniaPlaylistInfo

data class NorviniaPlaylistsStateUI(
    val anyTopicsSelected: Boolean,
    val playlists: List<NorviniaPlaylistInfo>
)
