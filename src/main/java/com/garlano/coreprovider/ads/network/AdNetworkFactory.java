package com.garlano.coreprovider.ads.network;

import android.app.Activity;

import com.garlano.coreprovider.ads.appopen.AppOpenAdProvider;
import com.garlano.coreprovider.ads.banners.BannerAdProvider;
import com.garlano.coreprovider.ads.banners.BannerConfig;
import com.garlano.coreprovider.ads.domain.AdNetwork2;
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration;
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration;
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration;
import com.garlano.coreprovider.ads.interstitials.InterstitialAd2;
import com.garlano.coreprovider.ads.interstitials.InterstitialConfig;
import com.garlano.coreprovider.ads.natives.NativeAdLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One implementation per ad network; getNetwork tells which network the ads it creates belong to.
 */
public interface AdNetworkFactory {

    AdNetwork2 getNetwork();

    BannerAdProvider createBanner(BannerAdsConfiguration config, boolean enableMibeFen, BannerConfig dynamicParameters);

    InterstitialAd2 createInterstitial(InterstitialAdsConfiguration config, boolean enableMibeFen, InterstitialConfig dynamicParameters);

    NativeAdLoader createNative(SimpleAdsConfiguration config, boolean enableMibeFen);

    /**
     * Unlike the other create methods, app-open ads take neither a mibefen flag nor parameters.
     */
    AppOpenAdProvider createAppOpen(SimpleAdsConfiguration config);

    void showConsent(Activity activity, Function0<Unit> onReadyOrSkipped);

}
