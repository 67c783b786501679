/*
 * Holds the constant log tag that CappingParser passes with every message it logs.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class CappingParserLogTag {
    @NotNull
    public static final String tag = "CAPPING-PARSER";
}
