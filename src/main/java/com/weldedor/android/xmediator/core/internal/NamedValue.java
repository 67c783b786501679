/*
 * Contract for types that expose a non-null name string.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface NamedValue {

    @NotNull
    String getName();
}
