/*
 * Holds the fixed log tag string API-PACING in one public static constant.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ApiPacingLogCategory {
    @NotNull
    public static final String tag = "API-PACING";

}
