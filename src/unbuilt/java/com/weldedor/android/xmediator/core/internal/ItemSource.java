/*
 * Supplies a set of Item values.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface ItemSource {

    @NotNull
    Set<Item> getItems();
}
