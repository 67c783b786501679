/*
 * Publishes the mapped playlist state as a Success detail request, via postValue since loadBursts
 * does not observe on the main thread.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

class BurstsLoadSuccessHandler(private val model: NorviniaPlaylistViewModel) : Function1<NorviniaPlaylistStateUI, Unit> {
    override fun invoke(p1: NorviniaPlaylistStateUI) {
        model.mutableDetailRequest.postValue(AppAsyncRequest.Success(p1))
    }
}
