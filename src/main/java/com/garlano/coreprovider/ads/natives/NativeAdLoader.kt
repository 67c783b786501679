package com.garlano.coreprovider.ads.natives

import android.content.Context
import android.view.ViewGroup
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import io.reactivex.Maybe

abstract class NativeAdLoader {

    /**
     * The wrapper treats an empty completion or an error alike and moves on to the next network.
     */
    abstract fun load(
        context: Context, nonPersonalizedAds: Boolean?,
        viewInflater: NativeAdViewInflater,
    ): Maybe<NativeAdHolder>

    /**
     * Note - because most native ad networks don't return a view from their ad object, we wrap it in a dummy object
     */
    class NativeAdHolder(val rootView: ViewGroup)
}
