/*
 * Adapts an interstitial already loaded and held by an InterstitialAdLoader to the
 * InterstitialAdapter contract. Readiness, showing, the show listener and destruction all go to
 * the holder's adapter. onLoad starts no new request: it only reports the state the holder has
 * already reached.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

public final class AppLovinInterstitialAdapter extends InterstitialAdapter {
    public final InterstitialAdLoader holder;

    public AppLovinInterstitialAdapter(InterstitialParams interstitialDataContainer) {
        this.holder = interstitialDataContainer.interstitial;
    }

    @Override
    public boolean isReady() {
        return holder.adapter.isReady();
    }

    @Override
    public void onLoad() {
        // If the held ad is ready, the load listener gets a loaded result. It carries cpm and
        // currency from holder.loadedAd when that bid exists, and no price otherwise. If the ad is
        // not ready, the listener gets an Unexpected load error. With no load listener set,
        // nothing is reported.
        if (holder.adapter.isReady()) {
            LoadableListener loadListener = getLoadListener();

            if (loadListener != null) {
                MaxBidSuccess bid = holder.loadedAd;
                loadListener.onLoaded(
                        bid != null ? new AdapterLoadInfo(bid.cpm, bid.currency, null, 4, null) : new AdapterLoadInfo(null, null, null, 7, null)
                );
            }
        } else {
            LoadableListener loadListener = getLoadListener();

            if (loadListener != null) {
                loadListener.onFailedToLoad(AdapterLoadError.Unexpected.INSTANCE);
            }
        }
    }

    @Override
    public void onShowed(Activity activity) {
        holder.adapter.showAd(activity, null);
    }

    @Override
    public AdapterShowListener getShowListener() {
        return holder.adapter.showListener;
    }

    @Override
    public void setShowListener(AdapterShowListener adapterShowListener) {
        holder.adapter.showListener = adapterShowListener;
    }

    @Override
    public void onDestroy() {
        holder.adapter.destroy();
    }
}
