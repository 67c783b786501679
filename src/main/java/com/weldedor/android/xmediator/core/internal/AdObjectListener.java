/*
 * Callbacks that receive the string id of an ad when it is added or removed.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface AdObjectListener {
    void onAdAdded(@NotNull String id);
    void onAdRemoved(@NotNull String id);
}
