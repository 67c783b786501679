/*
 * Holds one constant, the log tag string "AD-OBJECTS-REGISTRY", for tagging logger output.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class AdObjectsLog {
    @NotNull
    public static final String TAG = "AD-OBJECTS-REGISTRY";
}
