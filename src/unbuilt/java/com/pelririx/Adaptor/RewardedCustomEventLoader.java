/*
 * Mediation adapter for Google Mobile Ads rewarded ads, serving as both the RewardedAd load
 * callback and the MediationRewardedAd returned to mediation. loadAd takes the ad unit id from
 * server parameter "parameter", keeps the configuration's context as an Activity and starts
 * RewardedAd.load with this object as listener. onAdLoaded obtains the mediation event callback
 * and routes clicks, opens, impressions and closes to it. showAd then plays the ad and reports
 * completion when the user earns the reward. After a load failure, a dismissal or a show failure,
 * the view R.id.primaryId in the stored activity is enabled again, so that activity must contain
 * it.
 */
package com.pelririx.Adaptor;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garlano.external.iion.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedCustomEventLoader extends RewardedAdLoadCallback implements MediationRewardedAd {

    private static final String TAG = "RewardedCustomEvent";
    private final MediationRewardedAdConfiguration mediationRewardedAdConfiguration;
    private final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback;
    /**
     * Assigned from onSuccess in onAdLoaded; it is null before a successful load.
     */
    private MediationRewardedAdCallback rewardedAdCallback;
    private RewardedAd rewardedad;
    /**
     * Set in loadAd only when an id is present; every path that re-enables the view reads it, and
     * each of those paths follows a started load.
     */
    Activity activity;

    public RewardedCustomEventLoader(
            MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
            MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {
        this.mediationRewardedAdConfiguration = mediationRewardedAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public static MediationRewardedAdConfiguration getAdConfiguration(RewardedCustomEventLoader loader) {
        return loader.mediationRewardedAdConfiguration;
    }

    public static MediationRewardedAdCallback getRewardedAdCallback(RewardedCustomEventLoader loader) {
        return loader.rewardedAdCallback;
    }
    public void loadAd () {
        String adID = this.mediationRewardedAdConfiguration.getServerParameters().getString("parameter");
        AdRequest adrequest;

        if (TextUtils.isEmpty(adID)) {
            // A missing or empty id fails at once with code 1 in the "iion" domain, and no
            // activity is recorded.
            this.mediationAdLoadCallback.onFailure(new AdError(1, "Ad unit id is empty", "iion"));
        } else {
            // The cast requires the configuration's context to be an Activity; otherwise it throws
            // before any load starts.
            this.activity = (Activity) this.mediationRewardedAdConfiguration.getContext();
            adrequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    this.mediationRewardedAdConfiguration.getContext(),
                    adID,
                    adrequest,
                    this
            );
        }
    }
    @Override
    public void onAdFailedToLoad (@NonNull LoadAdError error){
        this.mediationAdLoadCallback.onFailure(error);
        this.activity.findViewById(R.id.primaryId).setEnabled(true);
    }
    @Override
    public void showAd(@NonNull Context context) {
        // Unlike the interstitial loader, this checks the context it is passed; a non-Activity
        // context is reported to mediation as a show failure with code 0.
        if (!(context instanceof Activity)) {
            this.rewardedAdCallback.onAdFailedToShow(new AdError(0, "The rewarded ad failed to show.", "iion"));
            return;
        }
        final Activity hostActivity = (Activity) context;
        // With no loaded ad the call returns silently and mediation receives no event.
        if (this.rewardedad != null) {
            String.valueOf(hostActivity);
            this.rewardedad.show(hostActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Activity activity = hostActivity;
                    Toast.makeText(
                            activity,
                            String.format("User earned reward. Type: %s, amount: %d", rewardItem.getType(), rewardItem.getAmount()),
                            Toast.LENGTH_LONG).show();
                    rewardItem.getType();
                    rewardItem.getAmount();
                    // Earning the reward is reported to mediation as video completion.
                    RewardedCustomEventLoader.getRewardedAdCallback(RewardedCustomEventLoader.this).onVideoComplete();
                }
            });
        }
    }
    @Override
    public void onAdLoaded(@NonNull final RewardedAd ad){
        // The callback returned by onSuccess is the one that every later event below is sent to.
        this.rewardedAdCallback = this.mediationAdLoadCallback.onSuccess(this);
        this.rewardedad = ad;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                RewardedCustomEventLoader.getRewardedAdCallback(RewardedCustomEventLoader.this).reportAdClicked();
            }
            @Override
            public void onAdDismissedFullScreenContent() {
                RewardedCustomEventLoader.getRewardedAdCallback(RewardedCustomEventLoader.this).onAdClosed();
                RewardedCustomEventLoader.this.activity.findViewById(R.id.primaryId).setEnabled(true);
            }
            @Override
            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                        Toast.makeText(
                                RewardedCustomEventLoader.getAdConfiguration(RewardedCustomEventLoader.this).getContext(),
                                "Failed to show interstitial: " + adError,
                                Toast.LENGTH_LONG)
                                .show();
                String.valueOf(adError);
                RewardedCustomEventLoader.this.activity.findViewById(R.id.primaryId).setEnabled(true);
            }
            @Override
            public void onAdShowedFullScreenContent() {
                RewardedCustomEventLoader.getRewardedAdCallback(RewardedCustomEventLoader.this).onAdOpened();
                // Showing the ad is reported as opened, then video started, then impression.
                RewardedCustomEventLoader.getRewardedAdCallback(RewardedCustomEventLoader.this).onVideoStart();
                RewardedCustomEventLoader.getRewardedAdCallback(RewardedCustomEventLoader.this).reportAdImpression();
            }
        });
    }
}
