/*
 * Declares listing, adding and removing ErrorReport listeners; implementations decide ordering and
 * duplicate handling.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ObserverRegistry {

    @NotNull
    List<ErrorReport> getListeners();

    void addListener(@NotNull ErrorReport errorReport);

    void removeListener(@NotNull ErrorReport errorReport);

}
