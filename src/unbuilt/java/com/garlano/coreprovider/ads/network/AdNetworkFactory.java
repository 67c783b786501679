/*
 * Contract that an ad network implements so callers can build banner, interstitial, native and
 * app-open ads for an ad unit and show a consent prompt, each tied to the Network value that
 * getNetwork returns.
 */
package com.garlano.coreprovider.ads.network;

import android.app.Activity;

import com.garlano.coreprovider.ads.appopen.AppOpenAd;
import com.garlano.coreprovider.ads.banners.BannerAd;
import com.garlano.coreprovider.ads.banners.BannerListener;
import com.garlano.coreprovider.ads.domain.AdUnit;
import com.garlano.coreprovider.ads.domain.BannerAdUnit;
import com.garlano.coreprovider.ads.domain.InterstitialAdUnit;
import com.garlano.coreprovider.ads.domain.Network;
import com.garlano.coreprovider.ads.interstitials.InterstitialAd;
import com.garlano.coreprovider.ads.interstitials.InterstitialListener;
import com.garlano.coreprovider.ads.natives.NativeAd;

public interface AdNetworkFactory {

    Network getNetwork();

    /**
     * Banner and interstitial creators take a typed listener for callbacks, while native creation
     * returns the ad with none attached.
     */
    BannerAd createBanner(BannerAdUnit id, boolean debug, BannerListener listener);

    InterstitialAd createInterstitial(InterstitialAdUnit id, boolean debug, InterstitialListener listener);

    NativeAd createNative(AdUnit id, boolean debug);

    /**
     * Unlike the other creators, app-open creation takes no debug flag.
     */
    AppOpenAd createAppOpen(AdUnit id);

    void showConsent(Activity activity, kotlin.jvm.functions.a listener);

}
