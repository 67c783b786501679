/*
 * Publishes keywords with their selection state; setValue relies on loadKeywordsForBurst observing
 * on the main thread.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import com.norvinia.library.models.Key

class KeywordsLoadSuccessHandler(private val model: NorviniaPlaylistViewModel) : Function1<List<Key>, Unit> {
    override fun invoke(p1: List<Key>) {
        model.mutableUserTopicsRequest.value = p1
    }
}
