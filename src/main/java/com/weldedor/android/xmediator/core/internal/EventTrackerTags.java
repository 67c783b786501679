/*
 * Holds one constant log tag string for event-tracker messages.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class EventTrackerTags {
    @NotNull
    public static final String TAG = "EVENT-TRACKER";
}
