/*
 * Adapts a MaxInterstitialHandler to the mediation interstitial interface. Readiness, destroy,
 * show and the show and expiration listeners are passed through to the handler. The load listener
 * is kept by the InterstitialAdapter base and looked up when a load result arrives. Load results
 * become AdapterLoadInfo holding the creative id, network name and a "reported_ecpm" extra.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter;
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ApplovinInterstitialAdapter extends InterstitialAdapter implements ShowableFromAdSpace, Expirable {
    public final MaxInterstitialHandler controller;

    public ApplovinInterstitialAdapter(MaxInterstitialHandler controller) {
        this.controller = controller;
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        return this.controller.expirationState.listener;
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
        // The handler reports back through this callback; each branch fetches the listener at that
        // moment, so a result that arrives with no listener set is dropped.
        this.controller.load(new MaxInterstitialHandler.LoadCallback() {
            @Override
            public final void onLoadFailed(AdapterLoadError.RequestFailed failed) {
                LoadableListener loadListener = ApplovinInterstitialAdapter.this.getLoadListener();
                if (loadListener != null) {
                    loadListener.onFailedToLoad(failed);
                }
            }

            @Override
            public final void onAdLoaded(MaxAd ad) {
                LoadableListener loadListener = ApplovinInterstitialAdapter.this.getLoadListener();
                if (loadListener != null) {
                    // For an ad whose reportedEcpm is 1.5, the extras map is
                    // {"reported_ecpm"=1.5}.
                    loadListener.onLoaded(new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(),
                            MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdUtils.reportedEcpm(ad))))));
                }
            }
        });
    }

    @Override
    public void onShowed(Activity activity) {
        // Without a placement the handler is called with null, so both onShowed overloads share
        // one show path.
        this.controller.showAd(activity, null);
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener adapterExpirationListener) {
        // The setter goes through expirationState.setListener, while the getter above reads its
        // listener field directly.
        this.controller.expirationState.setListener(adapterExpirationListener);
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
