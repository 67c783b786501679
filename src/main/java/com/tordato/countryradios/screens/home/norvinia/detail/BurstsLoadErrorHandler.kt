/*
 * Reports a failed burst load as a Failed detail request; postValue is used because loadBursts
 * delivers results off the main thread.
 */
package com.tordato.countryradios.screens.home.norvinia.detail

import com.tordato.countryradios.base.viewmodel.AppAsyncRequest

class BurstsLoadErrorHandler(private val model: NorviniaPlaylistViewModel) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        model.mutableDetailRequest.postValue(AppAsyncRequest.Failed(p1))
    }
}
