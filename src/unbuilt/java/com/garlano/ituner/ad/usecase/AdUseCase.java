/*
 * Contract for the ad layer. It initializes ads for an activity with a listener, follows pause and
 * resume, and reports whether ads and banners are enabled. It also hands out factories for
 * app-open, native, interstitial and several banner placements, plus the list of ad units.
 */
package com.garlano.ituner.ad.usecase;

import android.app.Activity;

import com.garlano.coreprovider.ads.appopen.factory.NetworkFactory;
import com.garlano.coreprovider.ads.banners.factory.BannerFactory;
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory;
import com.garlano.coreprovider.ads.natives.factory.NativeAdFactory;

import java.util.List;

public interface AdUseCase {
    void initAds(Activity activity, kotlin.jvm.functions.a listener);

    void pause();

    void resume();


    boolean isAdsEnabled();

    boolean isBannerEnabled();

    NetworkFactory getAppOpenAdFactory();
    NativeAdFactory getNativeAdFactory();
    InterstitialFactory getInterstitialFactory();
    InterstitialFactory getAltInterstitialFactory();

    BannerFactory getBannerFactory();
    BannerFactory getPlayerBannerFactory();
    BannerFactory getFooterBannerFactory();
    BannerFactory getSecondaryBannerFactory();
    List getAdUnits();

}
