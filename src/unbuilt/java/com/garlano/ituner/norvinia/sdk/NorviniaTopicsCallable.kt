/*
 * Chooses by kind between loading topics through NorviniaDataSource and returning the repository's
 * topics for a NorviniaTopicsViewModel.
 */
package com.garlano.ituner.norvinia.sdk

import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.home.norvinia.topics.NorviniaTopicsViewModel

import java.util.concurrent.Callable

class NorviniaTopicsCallable : Callable<Any?> {
    // Selects which of the bundled callables call() performs
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(source: NorviniaDataSource?) {
        kind = 0
        target = source
    }

    constructor(model: NorviniaTopicsViewModel?) {
        kind = 1
        target = model
    }

    override fun call(): Any? {
        when (kind) {
            0 -> return NorviniaDataSource.loadTopicsSource(target as NorviniaDataSource?)
            else -> {
                val model = target as NorviniaTopicsViewModel
                // Loading is posted to the user preferences first, so observers see the pending
                // state before getTopics returns.
                model.mutableUserPreferences.postValue(AppAsyncRequest.Loading)
                return model.repository.getTopics()
            }
        }
    }
}
