/*
 * Holds one log tag constant, TAG, for purchase database log calls.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class PurchaseDbCategory {

    @NotNull
    public static final String TAG = "PURCHASE-DB";
}
