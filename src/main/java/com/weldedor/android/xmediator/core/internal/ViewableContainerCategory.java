/*
 * Holds one log tag constant, TAG, for viewable container log calls.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class ViewableContainerCategory {

    @NotNull
    public static final String TAG = "VIEWABLE-CONTAINER";
}
