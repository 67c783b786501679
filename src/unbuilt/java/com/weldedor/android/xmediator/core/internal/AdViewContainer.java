/*
 * Manages the view that hosts an ad: attach a view, read back the container and its viewability
 * layout, then destroy it.
 */
package com.weldedor.android.xmediator.core.internal;

import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AdViewContainer {

    void attachView(@NotNull View view);

    void destroy();

    @Nullable
    ViewabilityFrameLayout getAdInfo();

    @Nullable
    ViewGroup getView();
}
