package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.view.ViewGroup

import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.data.NativeAdData
import com.garlano.coreprovider.ads.natives.data.NativeAdViewFinder

import io.reactivex.Maybe

abstract class NativeAdRequest {
    data class LoadSuccess(
            val data: NativeAdData,
            /** View representing the loaded native ad */
            val nativeRootView: ViewGroup,
            /** Function to be invoked with a NativeAdViewFinder to the nativeRootView right after
             * creating the root view, to bind sub-views to the native ad **/
            val bindViewsToPublisher: (NativeAdViewFinder) -> Unit
    )

    /**
     * NativeWrapper treats an error or an empty completion from this Maybe as a miss and moves on
     * to the next network in order.
     */
    abstract fun load(context: Context, disablePersonalizedAds: Boolean, paidEventListener: AdsPaidEventListener): Maybe<LoadSuccess>
}
