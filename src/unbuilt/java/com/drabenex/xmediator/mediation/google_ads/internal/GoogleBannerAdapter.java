/*
 * Presents a banner already loaded by a GoogleBannerBidderAdapter to the mediation core as a
 * BannerAdapter. Its listeners, view and impression-aware flag are not held here but read and
 * written straight through on the loader, so the two objects share that state. load() makes no ad
 * request: it checks the optional result store and the loader's current view, then reports success
 * or a failure to the loader's load listener.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.view.View;

import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public final class GoogleBannerAdapter implements BannerAdapter {
    /**
     * Key under which load() claims the stored ad result.
     */
    public final String adUnitId;

    /**
     * Passed as the second AdapterLoadInfo argument when load() succeeds.
     */
    public final String responseId;

    public final GoogleBannerBidderAdapter loader;

    /**
     * May be null; then load() skips both the single-use check and the already-attached check.
     */
    public final AdResultStore cache;

    public static final String alreadyAttachedMessage() {
        return "Attempted to show already attached banner.";
    }

    public static final String nullViewMessage() {
        return "Banner biddable ad view is null.";
    }

    public GoogleBannerAdapter(String adUnitId, String responseId, GoogleBannerBidderAdapter loader, AdResultBroker cache) {
        this.adUnitId = adUnitId;
        this.responseId = responseId;
        this.loader = loader;
        this.cache = cache;
    }

    @Override
    public void load() {
        // remove() returns false when no entry exists for adUnitId, so once one load() has claimed
        // the entry, later loads for that unit fail with ALREADY_USED.
        AdResultStore cache = this.cache;
        // A cached ad result can only be used once
        if (cache != null && !cache.remove(this.adUnitId)) {
            LoadableListener usedListener = loader.loadListener;
            if (usedListener != null) {
                usedListener.onFailedToLoad(new AdapterLoadError.RequestFailed((Integer) null, "ALREADY_USED", (String) null, 5, null));
            }
            return;
        }
        View currentView = loader.currentView;
        // A missing view counts as an unexpected failure and is logged at error level under
        // c2sLogTag.
        if (currentView == null) {
            XMediatorLogger.INSTANCE.error(LogTags.c2sLogTag, new Function0() {
                public final String invoke() {
                    return GoogleBannerAdapter.nullViewMessage();
                }
            });
            LoadableListener errorListener = loader.loadListener;
            if (errorListener != null) {
                errorListener.onFailedToLoad(AdapterLoadError.Unexpected.INSTANCE);
            }
        } else if (this.cache != null && currentView.getParent() != null) {
            XMediatorLogger.INSTANCE.warning(LogTags.c2sLogTag, new Function0() {
                public final String invoke() {
                    return GoogleBannerAdapter.alreadyAttachedMessage();
                }
            });
            LoadableListener attachedListener = loader.loadListener;
            if (attachedListener != null) {
                attachedListener.onFailedToLoad(new AdapterLoadError.RequestFailed((Integer) null, "ALREADY_ATTACHED", (String) null, 5, null));
            }
        } else {
            LoadableListener loadedListener = loader.loadListener;
            if (loadedListener != null) {
                loadedListener.onLoaded(new AdapterLoadInfo((String) null, this.responseId, null, 5, null));
            }
        }

    }

    @Override
    public void destroy() {
        // Destruction is left entirely to the loader.
        loader.destroy();
    }

    @Override
    public boolean getNetworkImpressionAware() {
        return loader.networkImpressionAware;
    }

    @Override
    public void setNetworkImpressionAware(boolean networkImpressionAware) {
        loader.networkImpressionAware = networkImpressionAware;
    }

    @Override
    public AdapterShowListener getShowListener() {
        return loader.showListener;
    }

    @Override
    public void setShowListener(AdapterShowListener showListener) {
        loader.showListener = showListener;
    }

    @Override
    public LoadableListener getLoadListener() {
        return loader.loadListener;
    }

    @Override
    public void setLoadListener(LoadableListener loadListener) {
        loader.loadListener = loadListener;
    }

    /**
     * Returns the same loader view that load() checked; setView replaces it for load() as well.
     */
    @Override
    public View getView() {
        return loader.currentView;
    }

    @Override
    public void setView(View view) {
        loader.currentView = view;
    }
}
