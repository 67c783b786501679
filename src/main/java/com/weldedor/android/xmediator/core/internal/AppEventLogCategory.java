/*
 * Holds the "APP-EVENT" log tag that FallbackAppEventTracker passes to the logger with its
 * warnings.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class AppEventLogCategory {

    @NotNull
    public static final String tag = "APP-EVENT";
}
