/*
 * Chooses by kind between loading podcasts through NorviniaDataSource and loading a country's
 * podcasts for a PodcastsListViewModel. The second path posts Loading first, then resolves the
 * model's country code to a Country through the application's DAO session. It then asks the
 * repository for that country's podcasts.
 */
package com.garlano.ituner.norvinia.sdk

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.screens.podcasts.PodcastsListViewModel

import java.util.concurrent.Callable

class NorviniaPodcastsCallable : Callable<Any?> {
    // Selects which of the bundled callables call() performs
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    constructor(source: NorviniaDataSource?) {
        kind = 0
        target = source
    }

    constructor(model: PodcastsListViewModel?) {
        kind = 1
        target = model
    }

    @Throws(InterruptedException::class)
    override fun call(): Any? {
        when (kind) {
            0 -> return NorviniaDataSource.loadPodcastsSource(target as NorviniaDataSource?)
            else -> {
                val model = target as PodcastsListViewModel
                model.mutablePodcasts.postValue(AppAsyncRequest.Loading)
                val byCountryCode = Country.getByCountryCode(
                    MyApplication.getInstance().daoSession,
                    model.countryCode
                )
                // The repository result is asserted non-null, so a null list comes out of call()
                // as a NullPointerException.
                val podcasts: List<Podcast> = model.repository.getPodcasts(byCountryCode.code)!!
                return podcasts
            }
        }
    }
}
