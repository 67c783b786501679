/*
 * Declares a factory that builds an AdLoader for a placement from an AdRequest2 and loader
 * parameters.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface AdLoaderFactory {
    @NotNull
    AdLoader createLoader(@NotNull String placement, @NotNull AdRequest2 request, @NotNull AdLoaderParams params);
}
