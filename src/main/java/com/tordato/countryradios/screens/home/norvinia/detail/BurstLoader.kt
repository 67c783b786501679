/*
 * Wraps the lookup of one burst, by the id's burst and playlist ids, as a Callable so an Rx Single
 * can run it lazily on another thread.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId

import java.util.concurrent.Callable

class BurstLoader(
    private val model: NorviniaPlaylistViewModel,
    private val id: MediaServiceMediaId.NorviniaId
) : Callable<Any?> {
    override fun call(): Any? {
        return model.repository.getBurst(id.burstId, id.playlistId)
    }
}
