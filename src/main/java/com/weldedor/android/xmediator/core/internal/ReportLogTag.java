/*
 * Exposes one constant string, REPORT, for callers to pass as a log tag.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ReportLogTag {

    @NotNull
    public static final String TAG = "REPORT";
}
