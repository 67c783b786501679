/*
 * Declares a lookup that, given an optional set of ExitReason values, returns an
 * ApplicationExitInfo2 or null.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public interface ExitReasonResolver {
    @Nullable
    ApplicationExitInfo2 findExitReason(@Nullable Set<? extends ExitReason> whitelist);
}
