/*
 * Holds one log tag constant, TAG, for logging calls in this package.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class CmpServiceCategory {

    @NotNull
    public static final String TAG = "CMP-SERVICE";
}
