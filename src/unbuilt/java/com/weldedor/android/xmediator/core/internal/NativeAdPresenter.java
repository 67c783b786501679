/*
 * Declares shouldPresentAd, which takes a native ad plus a continuation and returns a nullable
 * Object.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.native_.NativeAd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NativeAdPresenter {

    @Nullable
    Object shouldPresentAd(@NotNull NativeAd nativeAd, @NotNull kotlin.coroutines.f<? super kotlin.h0> continuation);
}
