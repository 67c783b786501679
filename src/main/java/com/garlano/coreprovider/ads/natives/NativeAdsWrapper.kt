/*
 * Tries native ad loaders one network at a time, in the order the factory lists them, and yields
 * the first ad that loads. If a network fails to build its loader, or errors while loading, it
 * counts as having no ad and the chain moves on.
 */
package com.garlano.coreprovider.ads.natives

import android.content.Context
import com.garlano.coreprovider.ads.natives.NativeAdLoader.NativeAdHolder
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory
import io.reactivex.Maybe
import io.reactivex.Observable
import timber.log.Timber

/**
 * Wrapper that fetches the first available native ad from a NativeAdFactory,
 * trying the networks in the order provided in NativeAdFactory.getNetworksOrder()
 */
class NativeAdsWrapper(
    private val nativeAdsFactory: NativeAdFactory
) {

    fun loadFirst(context: Context, nonPersonalizedAds: Boolean?,
                  viewInflater: NativeAdViewInflater): Maybe<NativeAdHolder> {
        // concatMap waits for each network to finish before it subscribes to the next one, and
        // firstElement disposes the chain at the first ad. With order [a, b, c], if a completes
        // empty and b returns an ad, c is never requested. An empty order completes with no ad.
        return Observable.fromIterable(nativeAdsFactory.networksOrder)
            .concatMap { networkId ->
                fetchAd(context, nonPersonalizedAds, viewInflater, networkId)
            }
            .firstElement()
    }

    private fun fetchAd(context: Context, nonPersonalizedAds: Boolean?,
                        viewInflater: NativeAdViewInflater, networkId: String): Observable<NativeAdHolder> {
        return try {
            nativeAdsFactory.createNativeAd(networkId)
                .load(context, nonPersonalizedAds, viewInflater)
                .toObservable()
                .onErrorResumeNext(Observable.empty())
        } catch (e: Exception) {
            Timber.tag("NativeWrapper").e(e, "Failed to create native ad for network $networkId")
            Observable.empty()
        }
    }

}
