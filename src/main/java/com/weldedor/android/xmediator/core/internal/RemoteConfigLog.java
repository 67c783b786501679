/*
 * Holds one constant, the log tag string "REMOTE-CONFIG", for tagging logger output.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class RemoteConfigLog {
    @NotNull
    public static final String TAG = "REMOTE-CONFIG";
}
