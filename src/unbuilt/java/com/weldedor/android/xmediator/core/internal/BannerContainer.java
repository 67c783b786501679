/*
 * Builds the view tree that hosts a banner: a ViewabilityFrameLayout root holding one FrameLayout
 * that is sized to the banner in pixels and centered horizontally. attachView replaces whatever is
 * in the inner frame with the new ad view, and destroy empties both layouts and drops the
 * references. After destroy, getView returns null and attachView does nothing, while getAdInfo
 * still returns the original root held in a final field.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drabenex.xmediator.core.api.Banner;

import kotlin.math.MathKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerContainer implements AdViewContainer {
    @Nullable
    public final ViewabilityFrameLayout initialRootView;
    @Nullable
    public ViewabilityFrameLayout rootView;
    @Nullable
    public FrameLayout bannerFrame;

    public BannerContainer(@NotNull final Application application, @NotNull final Banner.Size bannerSize) {
        this.rootView = new ViewabilityFrameLayout(application);
        this.initialRootView = this.rootView;
        this.bannerFrame = new FrameLayout(application);
        final ViewGroup localRootView = this.rootView;
        if (localRootView != null) {
            // Blocking descendant focus keeps the views inside the banner from taking focus.
            localRootView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            final FrameLayout localBannerFrame = this.bannerFrame;
            // Banner dimensions are multiplied by screen density and rounded; for example, 320 x
            // 50 at density 2.625 gives 840 x 131 px, since 131.25 rounds down.
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MathKt.roundToInt(bannerSize.getWidth() * application.getResources().getDisplayMetrics().density), MathKt.roundToInt(bannerSize.getHeight() * application.getResources().getDisplayMetrics().density));
            // A gravity of 1 is Gravity.CENTER_HORIZONTAL.
            layoutParams.gravity = 1;
            localRootView.addView(localBannerFrame, layoutParams);
        }
    }

    @Override
    public final void attachView(@NotNull final View advertView) {
        final ViewGroup localBannerFrame = this.bannerFrame;
        if (localBannerFrame != null) {
            // Clearing first keeps exactly one ad view in the frame when a new one replaces the
            // old.
            localBannerFrame.removeAllViews();
        }
        final ViewGroup localBannerFrame2 = this.bannerFrame;
        if (localBannerFrame2 != null) {
            localBannerFrame2.addView(advertView);
        }
    }

    @Override
    @Nullable
    public final ViewGroup getView() {
        return this.rootView;
    }

    @Override
    @Nullable
    public final ViewabilityFrameLayout getAdInfo() {
        return this.initialRootView;
    }

    @Override
    public final void destroy() {
        final ViewGroup localBannerFrame = this.bannerFrame;
        if (localBannerFrame != null) {
            localBannerFrame.removeAllViews();
        }
        final ViewGroup localRootView = this.rootView;
        if (localRootView != null) {
            localRootView.removeAllViews();
        }
        this.bannerFrame = null;
        this.rootView = null;
    }
}
