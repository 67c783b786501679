/*
 * Callback interface that receives a CacheSnapshot through its single onEvent method.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface EventListener3 {
    void onEvent(@NotNull CacheSnapshot cacheSnapshot);
}
