/*
 * Provides one constant string used as a log tag, readable without an instance.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ExpirationLogTag {
    @NotNull
    public static final String tag = "EXPIRATION";
}
