/*
 * Adapts an AppLovinRewardedAd to the mediation rewarded interface. Readiness, destroy, show and
 * the show, reward and expiration listeners are forwarded to or stored on the controller. The load
 * listener is kept by the RewardedAdapter base and looked up only when a load result arrives. A
 * successful load becomes AdapterLoadInfo carrying the creative id, network name and a
 * "reported_ecpm" extra, and the placement-less onShowed passes null as the placement.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ApplovinRewardedAdapter extends RewardedAdapter implements ShowableFromAdSpace, Expirable {
    public final AppLovinRewardedAd controller;

    public ApplovinRewardedAdapter(AppLovinRewardedAd controller) {
        this.controller = controller;
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        // Expiration state lives in the controller's expirationHandler: the getter reads its
        // listener field and the setter goes through setListener.
        return this.controller.expirationHandler.listener;
    }

    @Override
    public RewardListener getRewardListener() {
        // The reward listener is stored on the controller, so the adapter and controller share one
        // listener and the last one set wins.
        return this.controller.rewardListener;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.controller.showListener;
    }

    @Override
    public boolean isReady() {
        return this.controller.isReady();
    }

    @Override
    public void onDestroy() {
        this.controller.destroy();
    }

    @Override
    public void onLoad() {
        // Each branch reads the base-class load listener when the callback fires; if none is set
        // at that moment, the result is dropped.
        this.controller.load(new AppLovinRewardedAd.LoadCallback() {
            @Override
            public final void onLoadFailed(AdapterLoadError.RequestFailed failed) {
                LoadableListener loadListener = ApplovinRewardedAdapter.this.getLoadListener();
                if (loadListener != null) {
                    loadListener.onFailedToLoad(failed);
                }
            }

            @Override
            public final void onAdLoaded(MaxAd ad) {
                LoadableListener loadListener = ApplovinRewardedAdapter.this.getLoadListener();
                if (loadListener != null) {
                    // For an ad whose reportedEcpm is 2.0, the extras map is
                    // {"reported_ecpm"=2.0}.
                    loadListener.onLoaded(new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(),
                            MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdUtils.reportedEcpm(ad))))));
                }
            }
        });
    }

    @Override
    public void onShowed(Activity activity) {
        this.controller.showAd(activity, null);
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener adapterExpirationListener) {
        this.controller.expirationHandler.setListener(adapterExpirationListener);
    }

    @Override
    public void setRewardListener(RewardListener rewardListener) {
        this.controller.rewardListener = rewardListener;
    }

    @Override
    public void setShowListener(AdapterShowListener adapterShowListener) {
        this.controller.showListener = adapterShowListener;
    }

    @Override
    public void onShowed(Activity activity, String placement) {
        this.controller.showAd(activity, placement);
    }
}
