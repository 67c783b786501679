/*
 * Supplies the log category string for API compression messages as a constant assigned once in a
 * static initializer.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ApiCompressionCategory {

    @NotNull
    public static final String apiCompression;

    static {
        apiCompression = "API-COMPRESSION";
    }
}
