/*
 * Holds the log tag string that the consent reader attaches to its debug messages.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ConsentLogTag {

    @NotNull
    public static final String TAG = "CONSENT-UTILS";
}
