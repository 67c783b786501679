/*
 * Keeps the ad placement settings given at construction.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the ad placement settings.
 */
public final class ConfigHolder2 {

    @NotNull public final AdPlacement settings;

    public ConfigHolder2(@NotNull AdPlacement settings, @NotNull TaskEntity task) {
        // Throws NullPointerException at construction if settings is null.
        settings.getClass();
        this.settings = settings;
    }

}
