/*
 * Adapts an AppLovinBannerAd to the mediation banner interfaces. Listeners, expiration and
 * ad-space updates are stored on or forwarded to the controller, so the controller holds that
 * shared state. The view and the impression-awareness flag are copied into this adapter at
 * construction and kept here. load() routes AppLovin's result to whatever load listener the
 * controller holds when the callback fires and, on success, takes the controller's current view.
 */
package com.drabenex.xmediator.mediation.applovin.internal;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.drabenex.xmediator.core.domain.banner.AdSpaceUpdatable;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class ApplovinBannerAdapter implements BannerAdapter, AdSpaceUpdatable, Expirable {
    public final AppLovinBannerAd controller;
    /**
     * Copied once from the controller; setNetworkImpressionAware changes only this copy, not the
     * controller.
     */
    public boolean networkImpressionAware;
    /**
     * Starts as the controller's view at construction and is replaced on each successful load,
     * which also discards any value given to setView.
     */
    public View view;

    public ApplovinBannerAdapter(AppLovinBannerAd controller) {
        this.controller = controller;
        this.view = controller.view;
        this.networkImpressionAware = controller.networkImpressionAware;
    }

    @Override
    public void destroy() {
        this.controller.destroy();
    }

    @Override
    public AdapterExpirationListener getExpirationListener() {
        return this.controller.expirationState.listener;
    }

    @Override
    public LoadableListener getLoadListener() {
        return this.controller.loadListener;
    }

    @Override
    public boolean getNetworkImpressionAware() {
        return this.networkImpressionAware;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return this.controller.showListener;
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void load() {
        // The listener is read from the controller when the callback fires, not when load() is
        // called, so a listener set after load() still gets the result; with none set, the result
        // is dropped.
        this.controller.load(new AppLovinBannerAd.LoadCallback() {
            @Override
            public final void onLoadFailed(AdapterLoadError.RequestFailed failed) {
                LoadableListener loadableListener = ApplovinBannerAdapter.this.controller.loadListener;
                if (loadableListener != null) {
                    loadableListener.onFailedToLoad(failed);
                }
            }

            @Override
            public final void onAdLoaded(MaxAd ad) {
                LoadableListener loadableListener = ApplovinBannerAdapter.this.controller.loadListener;
                if (loadableListener != null) {
                    // The extras map carries a single entry, "reported_ecpm", holding the float
                    // from MaxAdUtils.reportedEcpm.
                    loadableListener.onLoaded(new AdapterLoadInfo(ad.getCreativeId(), ad.getNetworkName(),
                            MapsKt.mapOf(TuplesKt.to("reported_ecpm", Float.valueOf(MaxAdUtils.reportedEcpm(ad))))));
                }
                // The controller may have created a new view while loading.
                ApplovinBannerAdapter adapter = ApplovinBannerAdapter.this;
                adapter.view = adapter.controller.view;
            }
        });
    }

    @Override
    public void setExpirationListener(AdapterExpirationListener adapterExpirationListener) {
        this.controller.expirationState.setListener(adapterExpirationListener);
    }

    @Override
    public void setLoadListener(LoadableListener loadableListener) {
        this.controller.loadListener = loadableListener;
    }

    @Override
    public void setNetworkImpressionAware(boolean z) {
        this.networkImpressionAware = z;
    }

    @Override
    public void setShowListener(AdapterShowListener adapterShowListener) {
        this.controller.showListener = adapterShowListener;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public void updateAdSpace(String str) {
        // The ad-space string is passed straight through; this adapter keeps no copy of it.
        this.controller.updateAdSpace(str);
    }
}
