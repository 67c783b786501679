/*
 * Holds the fixed log tag string CAT-BAG in one public static constant.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class BagLogCategory {
    @NotNull
    public static final String tag = "CAT-BAG";

}
