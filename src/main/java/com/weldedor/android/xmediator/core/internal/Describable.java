package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for objects that can provide a name and description.
 */
public interface Describable {
    /**
     * @return name of the object
     */
    @NotNull
    String getName();

    /**
     * @return description of the object
     */
    @NotNull
    String getDescription();
}
