/*
 * Implements ExpirationListener by ignoring each expiry event, checking only that the loaded ad is
 * non-null.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;

import org.jetbrains.annotations.NotNull;

public final class ExpirationListenerNoOp implements ExpirationListener {

    @NotNull public static final ExpirationListenerNoOp INSTANCE = new ExpirationListenerNoOp();

    @Override
    public void onExpired(@NotNull LoadedAd loadedAd, @NotNull AdapterExpirationInfo expirationInfo) {
        // Only loadedAd is null-checked; expirationInfo is never touched.
        loadedAd.getClass();
        // no-op
    }
}
