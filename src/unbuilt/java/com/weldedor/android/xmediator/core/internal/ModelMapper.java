/*
 * Maps AppDetails to SdkVersionInfo by copying its SDK name and version.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class ModelMapper {
    @NotNull
    public static final SdkVersionInfo map(@NotNull AppDetails appDetails) {
        return new SdkVersionInfo(appDetails.sdkName, appDetails.sdkVersion);
    }
}
