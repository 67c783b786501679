/*
 * Any keyword load failure shows no topics rather than an error, set directly on the main thread.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

class KeywordsLoadErrorHandler(private val model: NorviniaPlaylistViewModel) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        model.mutableUserTopicsRequest.value = emptyList()
    }
}
