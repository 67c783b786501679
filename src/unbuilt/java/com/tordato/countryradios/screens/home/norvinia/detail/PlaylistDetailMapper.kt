package com.tordato.countryradios.screens.home.norvinia.detail

import com.garlano.ituner.norvinia.NorviniaPlaylistDetail

import io.reactivex.functions.Function

class PlaylistDetailMapper(private val model: NorviniaPlaylistViewModel, private val isFavorite: Boolean) : Function<NorviniaPlaylistDetail, NorviniaPlaylistStateUI> {
    /**
     * Topics always start empty; name and bursts come from the detail, and the favourite flag is
     * fixed at construction.
     */
    override fun apply(detail: NorviniaPlaylistDetail): NorviniaPlaylistStateUI {
        return NorviniaPlaylistStateUI(
            name = detail.name,
            topics = emptyList(),
            bursts = detail.bursts,
            isFavorite = isFavorite
        )
    }
}
