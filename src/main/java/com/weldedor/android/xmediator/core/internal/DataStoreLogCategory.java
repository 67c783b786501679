/*
 * Holds a constant log tag string that callers pass to the logger as a category.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class DataStoreLogCategory {
    @NotNull
    public static final String tag = "DATASTORE-ACCESS";
}
