/*
 * Implements the loadable, showable, rewardable, native and banner adapter contracts with no ad
 * behind them. It always reports ready and load does nothing. Show reports the adapter-cache-empty
 * error through the show listener, and render returns it as its result. Listeners and the
 * impression flag are only stored and returned, and getView logs a warning and returns null.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Activity;
import android.view.View;

import com.drabenex.xmediator.core.api.NativeView;
import com.drabenex.xmediator.core.domain.banner.BannerAdapter;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener;
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable;
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;
import com.drabenex.xmediator.core.domain.native_.NativeAdapter;
import com.drabenex.xmediator.core.domain.native_.NativeAdapterView;
import com.drabenex.xmediator.core.domain.rewarded.RewardListener;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmptyNativeAdapter implements Loadable, Showable, Rewardable, NativeAdapter, BannerAdapter {

    @Nullable
    public LoadableListener loadListener;

    @Nullable
    public AdapterShowListener showListener;

    @Nullable
    public RewardListener rewardListener;
    /**
     * False until setNetworkImpressionAware changes it; nothing here reads it besides the getter.
     */
    public boolean networkImpressionAware;

    public static final String getViewWarningMessage() {
        return "try to set AdPromiseEmbeddable";
    }

    @Override
    public final boolean getNetworkImpressionAware() {
        return this.networkImpressionAware;
    }

    @Override
    @Nullable
    public final AdapterShowListener getShowListener() {
        return this.showListener;
    }

    @Override
    @Nullable
    public final RewardListener getRewardListener() {
        return this.rewardListener;
    }

    /**
     * Returns true even though nothing is loaded, so a caller that checks readiness moves on to
     * show and gets the error there.
     */
    @Override
    public final boolean isReady() {
        return true;
    }

    /**
     * Never calls the load listener, so code waiting on a load callback from this adapter gets
     * none.
     */
    @Override
    public final void load() {
    }

    @Override
    @Nullable
    public final LoadableListener getLoadListener() {
        return this.loadListener;
    }

    @Override
    public final void show(@NotNull Activity activity) {
        // getClass on the activity throws if it is null, before any listener is touched.
        activity.getClass();
        AdapterShowListener adapterShowListener = this.showListener;
        // With no show listener set, the failure is not reported anywhere.
        if (adapterShowListener != null) {
            adapterShowListener.onFailedToShow(ShowErrors.adapterCacheEmptyError);
        }
    }

    /**
     * The given view is discarded; getView still returns null afterwards.
     */
    @Override
    public final void setView(@Nullable View view) {
    }

    @Override
    @Nullable
    public final View getView() {
        // Warns under the ad repository tag each time the view is requested.
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion.getClass();
        String str = AdRepoLogger.adRepoTag;
        xMediatorLogger.warning(AdRepoLogger.adRepoTag, EmptyNativeAdapter::getViewWarningMessage);
        return null;
    }

    @Override
    public final void destroy() {
    }

    @Override
    @Nullable
    public final Object render(@NotNull NativeView nativeView, @Nullable String str, @NotNull kotlin.coroutines.f<? super Either<? extends AdapterShowError, NativeAdapterView>> continuation) {
        // Returns the error at once without suspending; the continuation is never used.
        return EitherKt.error(ShowErrors.adapterCacheEmptyError);
    }

    @Override
    public final void setNetworkImpressionAware(boolean networkImpressionAware) {
        this.networkImpressionAware = networkImpressionAware;
    }

    @Override
    public final void setShowListener(@Nullable AdapterShowListener adapterShowListener) {
        this.showListener = adapterShowListener;
    }

    @Override
    public final void setRewardListener(@Nullable RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    @Override
    public final void setLoadListener(@Nullable LoadableListener loadableListener) {
        this.loadListener = loadableListener;
    }
}
