/*
 * Stores a list of mediation name strings that is written through setNames and read back through
 * getNames.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface MediationNamesStore {
    void setNames(@NotNull ArrayList newNames);

    @NotNull
    List<String> getNames();
}
