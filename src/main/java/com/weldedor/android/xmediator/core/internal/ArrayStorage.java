/*
 * Stores and returns a whole list at once: getAll may return null, and setAll takes a non-null
 * ArrayList.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ArrayStorage {
    @Nullable
    ArrayList getAll();

    void setAll(@NotNull ArrayList items);
}
