/*
 * Supplies the current AppStatus through one non-null getter.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public interface ConfigProvider {
    @NotNull
    AppStatus get();
}
