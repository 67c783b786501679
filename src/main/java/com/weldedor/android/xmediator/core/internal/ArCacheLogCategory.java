/*
 * Holds the fixed log tag string AR-CACHE-STATUS in one public static constant.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ArCacheLogCategory {
    @NotNull
    public static final String tag = "AR-CACHE-STATUS";

}
