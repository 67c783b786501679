/*
 * Supplies the log category string for waterfall messages, which AdapterInfoMapper uses when it
 * logs sub network replacements.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class WaterfallCategory {

    @NotNull
    public static final String waterfall;

    static {
        waterfall = "WATERFALL";
    }
}
