/*
 * Holds the fixed log tag string BANNER-DEBUG in one public static constant.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class BannerDebugLogCategory {
    @NotNull
    public static final String tag = "BANNER-DEBUG";

}
