/*
 * Decides whether the device's country is in a set of country codes streamed from the optants
 * repository. isInGDPRCountry blocks while the observable runs, and each emitted set goes through
 * the observer's onNext into countriesInGDPR. It then compares the location's country code against
 * that set. countriesInGDPR keeps growing across calls, and the same compositeDisposable both
 * holds the subscription and is disposed at the end.
 */
package io.vallelin.locs.utils

import android.content.Context
import android.location.Location
import io.vallelin.locs.common.utils.CountryUtils
import io.vallelin.locs.finder.EntityFinder
import timber.log.Timber as XLog
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class GDPRHelper(
    val context: Context,
    val compositeDisposable: CompositeDisposable = CompositeDisposable()
) {

    val countriesInGDPR = mutableSetOf<String>()

    /**
     * Determines if current country is a GDPR country based on optant repository data
     * from backend service.
     */
    fun isInGDPRCountry(
        observeOn: Scheduler = io.reactivex.schedulers.Schedulers.newThread(),
        subscribeOn: Scheduler = io.reactivex.schedulers.Schedulers.newThread(),
        observer: Observer<Set<String>> = provideObserverCountries(),
        location: Location? = LocationUtils.provideMostRecentLocation(context)
    ): Boolean {

        // blockingSubscribe returns only after a terminal event, so the set is filled before the
        // comparison below. An error is only logged, and the check then uses whatever codes were
        // collected.
        EntityFinder
            .networkService
            .optantsRepository
            .observableCountryCodes
            .observeOn(observeOn)
            .subscribeOn(subscribeOn)
            .blockingSubscribe(observer)

        val country = CountryUtils.getCountryCode(context, location).toUpperCase()
        compositeDisposable.dispose()

        // Both sides are upper-cased, so a stored "de" matches a location code "De" as "DE".
        val countries = countriesInGDPR.map { it.toUpperCase() }

        return countries.contains(country.toUpperCase())
    }

    fun onNextCountries(countries: Set<String>) {
        // Codes are only ever added, never removed; duplicates collapse in the set.
        countriesInGDPR.addAll(countries)
    }

    fun provideObserverCountries(): Observer<Set<String>> = object : Observer<Set<String>> {
        override fun onComplete() {}
        override fun onSubscribe(disposable: Disposable) {
            // Registered so the dispose call in isInGDPRCountry can release this subscription.
            compositeDisposable.add(disposable)
        }

        override fun onError(e: Throwable) {
            XLog.Forest.w(e)
        }

        override fun onNext(countriesSet: Set<String>) {
            onNextCountries(countriesSet)
        }
    }


}
