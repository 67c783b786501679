/*
 * Shared show-failure constants: the cache-empty error exists in an adapter-level and a public
 * form with the same code and name, plus a public show-timeout error with its own code.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError;

import org.jetbrains.annotations.NotNull;

public final class ShowErrors {
    @NotNull
    public static final AdapterShowError.ShowFailed adapterCacheEmptyError = new AdapterShowError.ShowFailed(100300, "CACHE_EMPTY");
    @NotNull
    public static final ShowError.ShowFailed cacheEmptyError = new ShowError.ShowFailed(100300, "CACHE_EMPTY");
    @NotNull
    public static final ShowError.ShowFailed showTimeoutError = new ShowError.ShowFailed(100400, "SHOW_TIMEOUT");
}
