/*
 * Loads and shows a Google Mobile Ads interstitial for the mediation layer, acting both as the
 * load callback and as the ad handed back to mediation. Mediation builds it with a configuration
 * and a load callback, then calls loadAd, which reads the ad unit id from server parameter
 * "parameter" and starts InterstitialAd.load with this object as listener. A failed load goes to
 * onFailure. A successful one stores the ad, obtains the mediation event callback from onSuccess
 * and wires full-screen events to it. showAd does nothing until that success.
 */
package com.pelririx.Adaptor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import java.util.Objects;

public class InterstitialCustomEventLoader extends InterstitialAdLoadCallback implements MediationInterstitialAd {

    private static final String TAG = "InterstitialCustomEvent";

    private final MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration;
    private final MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback;
    /**
     * Null until onAdLoaded runs; the full-screen listeners read it, and they are only installed
     * after it is set.
     */
    private MediationInterstitialAdCallback interstitialAdCallback;

    private InterstitialAd interstitialad;

    public InterstitialCustomEventLoader(MediationInterstitialAdConfiguration mediationInterstitialAdConfiguration, MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> mediationAdLoadCallback){
        this.mediationInterstitialAdConfiguration = mediationInterstitialAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    /**
     * Static accessors used from the anonymous listener in onAdLoaded to read this loader's
     * fields.
     */
    public static MediationInterstitialAdCallback getInterstitialAdCallback(InterstitialCustomEventLoader loader){
        return loader.interstitialAdCallback;
    }

    public static MediationInterstitialAdConfiguration getAdConfiguration(InterstitialCustomEventLoader loader){
        return loader.mediationInterstitialAdConfiguration;
    }

    /**
     * Code 101 in the "Custom Event" domain marks a missing ad unit id, which keeps it apart from
     * SDK load errors passed through onAdFailedToLoad.
     */
    public static AdError createCustomEventNoAdIdError(){
        String message = "Ad unit id is empty";
        AdError adError = new AdError(101,message,"Custom Event");
        return adError;
    }

    public AdRequest createAdRequest() {
        // A plain request with no extra targeting or extras.
        AdRequest adRequest = new AdRequest.Builder().build();
        return adRequest;
    }

    public void loadAd() {
        Context context;
        String adID = this.mediationInterstitialAdConfiguration.getServerParameters().getString("parameter");

        // A missing key and an empty value both fail here, before any load is started.
        if (TextUtils.isEmpty(adID)) {
            this.mediationAdLoadCallback.onFailure(createCustomEventNoAdIdError());
            return;
        }
        AdRequest adRequest = this.createAdRequest();
        context = this.mediationInterstitialAdConfiguration.getContext();

        InterstitialAd.load(
                context,
                adID,
                adRequest,
                this);
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
        this.mediationAdLoadCallback.onFailure(adError);
    }

    @Override
    public void showAd(@NonNull Context context){
        if(this.interstitialad !=null){
            // The configuration's context is used instead of the argument, and it must be an
            // Activity or the cast throws.
            this.interstitialad.show((Activity)this.mediationInterstitialAdConfiguration.getContext());
        }
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd ad){
        // The ad is stored before onSuccess, so a showAd that arrives as soon as mediation learns
        // of the success finds it.
        this.interstitialad = ad;
        this.interstitialAdCallback = this.mediationAdLoadCallback.onSuccess(this);
        this.interstitialad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                InterstitialCustomEventLoader.getInterstitialAdCallback(InterstitialCustomEventLoader.this).onAdClosed();
            }
            @Override
            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                    // A show failure only produces a toast; no mediation callback is notified on
                    // this path.
                    Toast.makeText(
                        InterstitialCustomEventLoader.getAdConfiguration(InterstitialCustomEventLoader.this).getContext(),
                        "Failed to show interstitial: " + adError,
                        Toast.LENGTH_SHORT)
                        .show();

                    Objects.toString(adError);
            }
            @Override
            public void onAdShowedFullScreenContent() {
                // Opening the ad also counts as the impression reported to mediation.
                InterstitialCustomEventLoader.getInterstitialAdCallback(InterstitialCustomEventLoader.this).onAdOpened();
                InterstitialCustomEventLoader.getInterstitialAdCallback(InterstitialCustomEventLoader.this).reportAdImpression();
            }
        });
    }

}
