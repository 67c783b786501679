package com.tordato.countryradios.screens.home.norvinia.detail

import com.garlano.ituner.norvinia.NorviniaPlaylistDetail

import io.reactivex.functions.Function

class PlaylistDetailMapper(private val model: NorviniaPlaylistViewModel, private val shouldAutoplay: Boolean) : Function<NorviniaPlaylistDetail, NorviniaPlaylistStateUI> {
    /**
     * Tags always start empty; name and bursts come from the detail, and the autoplay flag is
     * fixed at construction.
     */
    override fun apply(detail: NorviniaPlaylistDetail): NorviniaPlaylistStateUI {
        return NorviniaPlaylistStateUI(
            name = detail.name,
            tags = emptyList(),
            bursts = detail.bursts,
            shouldAutoplay = shouldAutoplay
        )
    }
}
