/*
 * Implements BeaconRepository by forwarding each request body to the injected BeaconsApi and
 * returning that call's Observable unchanged. The methods ending in Observable do not touch the
 * API themselves. They call the plain method of the same family, so a subclass that overrides a
 * plain method also changes what its Observable variant returns. The class is open, which allows
 * subclasses such as BeaconsLegacyRepositoryImpl to do this.
 */
package io.vallelin.networkmodule.network.beacon

import io.vallelin.networkmodule.data.beacons.BeaconLocationRequestBody
import io.vallelin.networkmodule.data.beacons.BeaconsResponse
import io.vallelin.networkmodule.data.beacons.BeaconsUuidResponse
import io.vallelin.networkmodule.data.beacons.BeaconsUuidUmmResponse
import io.vallelin.networkmodule.data.beacons.CaptureDataRequestBody
import io.vallelin.networkmodule.data.beacons.CapturesResponse
import io.reactivex.Observable

open class BeaconRepositoryImpl(beaconsApi: BeaconsApi)
    : BeaconRepository {

    private val beaconsApi = beaconsApi


    override fun getNearbyBeaconUuids(body: BeaconLocationRequestBody): Observable<BeaconsUuidResponse>
        = beaconsApi.getNearbyBeaconUuids(body)


    override fun getNearbyBeacons(body: BeaconLocationRequestBody): Observable<BeaconsResponse>
        = beaconsApi.getNearbyBeacons(body)


    /**
     * Dispatches through getNearbyBeacons rather than beaconsApi, so any override of
     * getNearbyBeacons also applies here.
     */
    override fun getNearbyBeaconsObservable(body: BeaconLocationRequestBody): Observable<BeaconsResponse>
        = getNearbyBeacons(body)


    /**
     * Gives the same result as getNearbyBeaconsUuidUmmsObservable, since both route through
     * getNearbyBeaconsUuidUmms.
     */
    override fun getNearbyBeaconsUmmsObservable(body: BeaconLocationRequestBody): Observable<BeaconsUuidUmmResponse>
        = getNearbyBeaconsUuidUmms(body)


    override fun getNearbyBeaconsUuidUmms(body: BeaconLocationRequestBody): Observable<BeaconsUuidUmmResponse>
        = beaconsApi.getNearbyBeaconsUuidUmms(body)


    override fun getNearbyBeaconsUuidUmmsObservable(body: BeaconLocationRequestBody): Observable<BeaconsUuidUmmResponse>
        = getNearbyBeaconsUuidUmms(body)


    override fun saveCaptures(body: CaptureDataRequestBody): Observable<CapturesResponse>
        = beaconsApi.saveCaptures(body)


    override fun saveCapturesObservable(body: CaptureDataRequestBody): Observable<CapturesResponse>
        = saveCaptures(body)

}
