/*
 * Wraps one AdMob interstitial unit behind InterstitialBase. The constructor reads the ad unit id
 * from the application's metadata bundle. load builds a request and creates the InterstitialAd on
 * the main thread, and the listener passes AdMob callbacks on to whatever manager listener is set.
 * Because the unit id comes from a metadata entry named by the string resource passed in, two
 * instances can target different units. show returns true only after a load has created the
 * InterstitialAd object.
 */
package com.garlano.ituner.ad.interstitials;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.PinkiePie;
import com.garlano.ituner.MyApplication;
import com.garlano.ituner.ad.AdConsentUtils;
import com.garlano.ituner.ad.AdKeywordsProvider;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class AdMobInterstitial extends InterstitialBase {
    /**
     * String resource id naming the metadata entry that holds this unit's ad unit id.
     */
    private final int mKeyStringId;
    private InterstitialAd mInterstitialAdView;
    private String mAdMobInterstitialKey;
    public AdRequest.Builder adRequest;

    protected AdMobInterstitial(Activity activity, String type, AdKeywordsProvider adKeywordsProvider, final int keyStringId) {
        super(type, activity, adKeywordsProvider);
        mKeyStringId = keyStringId;
        loadKeys();
    }

    @Override
    public void loadKeys() {
        Bundle metaDataBundle = MyApplication.getInstance().getMetadataBundle();
        if (metaDataBundle != null) {
            // If the metadata bundle is missing, the key stays null, so load reports a load error
            // instead of building a request.
            mAdMobInterstitialKey = metaDataBundle.getString(MyApplication.getInstance().getString(mKeyStringId));
        }
    }

    /**
     * Each callback is forwarded only when a manager listener is attached; the wrapper detaches it
     * before destroying an instance, so late callbacks go nowhere.
     */
    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClicked() {
            if (mManagerListener != null) mManagerListener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (mManagerListener != null) {
                mManagerListener.onDismiss();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (mManagerListener != null) {
                mManagerListener.onLoadError();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (mManagerListener != null) {
                mManagerListener.onLoadSuccess();
            }
        }
    };

    @Override
    public boolean show() {
        if (mInterstitialAdView != null) {
            PinkiePie.DianePie();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void load() {
        // A missing or empty key fails at once through onLoadError, while a null activity returns
        // without any callback.
        if (mAdMobInterstitialKey == null || mAdMobInterstitialKey.isEmpty()) {
            if (mManagerListener != null) mManagerListener.onLoadError();
            return;
        }

        if (mActivity == null) return;

        adRequest = new AdRequest.Builder();
        if (AdConsentUtils.personalizedAdsDisabled(mActivity)) {
            Bundle extras = new Bundle();
            // The npa extra set to 1 asks AdMob for non-personalized ads when personalization is
            // turned off.
            extras.putString("npa", "1");
            adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        List<String> keywords = mAdKeywordsProvider.getAdKeywords();
        if (keywords != null) {
            for (String keyword : keywords) {
                adRequest.addKeyword(keyword);
            }
        }

        // The InterstitialAd is created once on the main looper, and later loads reuse it with the
        // same listener and unit id.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAdView == null) {
                    mInterstitialAdView = new InterstitialAd(mActivity);
                    mInterstitialAdView.setAdListener(mAdListener);
                    mInterstitialAdView.setAdUnitId(mAdMobInterstitialKey);
                }
                adRequest.build();
                PinkiePie.DianePie();
            }
        });
    }
}
