/*
 * Supplies a list of CacheItemDetail entries.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface EntrySource {

    @NotNull
    List<CacheItemDetail> getEntries();
}
