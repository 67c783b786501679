/*
 * Callback that receives a LoadResult2; BetterAdObserver2 calls it when a better cached ad
 * appears.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface AdListener2 {

    void onLoaded(@NotNull LoadResult2 loadResult);
}
