package com.garlano.coreprovider.ads.natives

import android.content.Context

import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory

import io.reactivex.Maybe
import io.reactivex.Observable

import timber.log.Timber

/**
 * Creates a wrapper provides lightweight access to different native ad networks
 */
class NativeWrapper(private val nativeAdsFactory: NativeAdsFactory,
                    private val paidEventListener: AdsPaidEventListener) {

    /**
     * Iterates over list of ad networks in order and requests a native ad to them
     * untill succesful.
     * @return Maybe that succesfully loads nativeAd data from one of the ad unit ids
     * and completes when no adId was successful
     */
    fun loadAd(context: Context, disablePersonalizedAds: Boolean): Maybe<NativeAdRequest.LoadSuccess> {
        // Networks are tried in the configured order. concatMap starts each request only after the
        // previous one completes, and firstElement stops at the first success. An empty order
        // completes without a value.
        return Observable.fromIterable(nativeAdsFactory.getCurrentNetworksOrder())
                .concatMap { adsNetworkNickname ->
                    try {
                        // createNative can throw, for example for an unknown nickname. The catch
                        // skips that network instead of ending the whole chain.
                        val nativeAdRequest = nativeAdsFactory.createNative(adsNetworkNickname)
                        nativeAdRequest.load(context, disablePersonalizedAds, paidEventListener)
                                .toObservable().onErrorResumeNext(Observable.empty())
                    } catch (e: Exception) {
                        Timber.tag("NativeWrapper").w("Error while loading native from $adsNetworkNickname")
                        Observable.empty()
                    }
                }.firstElement()
    }

}
