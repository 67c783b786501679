/*
 * Callback that receives an AdRequest2 together with its AdapterExpirationInfo through onExpired.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo;

import org.jetbrains.annotations.NotNull;

public interface ExpirationListener2 {
    void onExpired(@NotNull AdRequest2 adRequest, @NotNull AdapterExpirationInfo adapterExpirationInfo);
}
