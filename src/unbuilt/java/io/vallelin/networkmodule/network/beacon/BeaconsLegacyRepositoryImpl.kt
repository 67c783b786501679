/*
 * Wraps each of the four plain BeaconRepositoryImpl calls so that the primary BeaconsApi request
 * is chained with doLegacyFallback. That helper receives a lambda that issues the same request,
 * with the same body, on legacyBeaconsApi. The base class's Observable variants dispatch to these
 * overridden methods, so they get the fallback too. Each method reads the schedulers and the
 * current observableHelperContract when it is called, not when the returned Observable is
 * subscribed.
 */
package io.vallelin.networkmodule.network.beacon

import io.vallelin.networkmodule.data.beacons.BeaconLocationRequestBody
import io.vallelin.networkmodule.data.beacons.BeaconsResponse
import io.vallelin.networkmodule.data.beacons.BeaconsUuidResponse
import io.vallelin.networkmodule.data.beacons.BeaconsUuidUmmResponse
import io.vallelin.networkmodule.data.beacons.CaptureDataRequestBody
import io.vallelin.networkmodule.data.beacons.CapturesResponse
import io.vallelin.networkmodule.utils.ObservableHelperContract
import io.vallelin.networkmodule.utils.doLegacyFallback
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * observableHelperContract is a volatile var, so it can be set after construction and a value
 * written on one thread is seen by calls made on another. Both scheduler defaults are separate
 * Schedulers.newThread() instances.
 */
class BeaconsLegacyRepositoryImpl(beaconsApi: BeaconsApi,
                                  val legacyBeaconsApi: BeaconsApi?,
                                  val observeOnScheduler: Scheduler = Schedulers.newThread(),
                                  val subscribeOnScheduler: Scheduler = Schedulers.newThread(),
                                  @Volatile var observableHelperContract: ObservableHelperContract? = null)
    : BeaconRepositoryImpl(beaconsApi) {


    override fun getNearbyBeaconUuids(body: BeaconLocationRequestBody): Observable<BeaconsUuidResponse> {
        return super.getNearbyBeaconUuids(body)
            .doLegacyFallback(observeOnScheduler, subscribeOnScheduler,
                observableHelperContract) {
                // When legacyBeaconsApi is null, the safe call makes the lambda return null
                // instead of an Observable.
                return@doLegacyFallback legacyBeaconsApi
                    ?.getNearbyBeaconUuids(body)
            }
    }


    override fun getNearbyBeacons(body: BeaconLocationRequestBody): Observable<BeaconsResponse> {
        return super.getNearbyBeacons(body)
            .doLegacyFallback(observeOnScheduler, subscribeOnScheduler,
                observableHelperContract) {
                return@doLegacyFallback legacyBeaconsApi
                    ?.getNearbyBeacons(body)
            }
    }


    override fun getNearbyBeaconsUuidUmms(body: BeaconLocationRequestBody): Observable<BeaconsUuidUmmResponse> {
        return super.getNearbyBeaconsUuidUmms(body)
            .doLegacyFallback(observeOnScheduler, subscribeOnScheduler,
                observableHelperContract) {
                return@doLegacyFallback legacyBeaconsApi
                    ?.getNearbyBeaconsUuidUmms(body)
            }
    }


    /**
     * The fallback re-sends the same CaptureDataRequestBody to the legacy API.
     */
    override fun saveCaptures(body: CaptureDataRequestBody): Observable<CapturesResponse> {
        return super.saveCaptures(body)
            .doLegacyFallback(observeOnScheduler, subscribeOnScheduler,
                observableHelperContract) {
                return@doLegacyFallback legacyBeaconsApi
                    ?.saveCaptures(body)
            }
    }

}
