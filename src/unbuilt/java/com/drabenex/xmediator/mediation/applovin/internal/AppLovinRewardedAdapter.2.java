/*
 * Exposes an AppLovin rewarded ad to the mediation core as a RewardedAdapter. Reward and show
 * listeners, readiness, showing and destruction are forwarded to the AppLovinRewardedAd held by
 * the RewardedAdLoader from the params. No load is started here; onLoad only reports whether that
 * ad is already ready, along with the loader's bid details when it has them.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter;

public final class AppLovinRewardedAdapter extends RewardedAdapter {
    /**
     * Every method reaches the wrapped ad through adapterHolder.adapter, so listener changes made
     * here land in the wrapper's public fields.
     */
    public final RewardedAdLoader adapterHolder;

    public AppLovinRewardedAdapter(RewardedParams params) {
        this.adapterHolder = params.loader;
    }

    @Override
    public final RewardListener getRewardListener() {
        return this.adapterHolder.adapter.rewardListener;
    }

    @Override
    public final AdapterShowListener getShowListener() {
        return this.adapterHolder.adapter.showListener;
    }

    @Override
    public final boolean isReady() {
        return this.adapterHolder.adapter.isReady();
    }

    @Override
    public final void onDestroy() {
        this.adapterHolder.adapter.destroy();
    }

    @Override
    public final void onShowed(Activity activity) {
        // Shows without a placement id, so MAX's showAd(activity) overload is used, still behind
        // the ad-quality check.
        this.adapterHolder.adapter.showAd(activity, null);
    }

    @Override
    public final void setRewardListener(RewardListener rewardListener) {
        this.adapterHolder.adapter.rewardListener = rewardListener;
    }

    @Override
    public final void setShowListener(AdapterShowListener adapterShowListener) {
        this.adapterHolder.adapter.showListener = adapterShowListener;
    }

    @Override
    public final void onLoad() {
        // Readiness decides the outcome. A ready ad reports onLoaded with the ecpm and network
        // name from loadedAd when the loader recorded one, or an empty load info otherwise; an ad
        // that is not ready reports AdapterLoadError.Unexpected.
        if (this.adapterHolder.adapter.isReady()) {
            LoadableListener loadListener = getLoadListener();
            if (loadListener != null) {
                MaxBidSuccess loadedAd = this.adapterHolder.loadedAd;
                if (loadedAd != null) {
                    loadListener.onLoaded(new AdapterLoadInfo(loadedAd.ecpm, loadedAd.networkName, null, 4, null));
                } else {
                    loadListener.onLoaded(new AdapterLoadInfo(null, null, null, 7, null));
                }
            }
        } else {
            LoadableListener loadListener2 = getLoadListener();
            if (loadListener2 != null) {
                loadListener2.onFailedToLoad(AdapterLoadError.Unexpected.INSTANCE);
            }
        }
    }
}
