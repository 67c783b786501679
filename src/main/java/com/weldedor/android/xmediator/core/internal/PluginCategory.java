/*
 * Supplies the log category string for plugin messages as a constant set in a static initializer.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Category;

import org.jetbrains.annotations.NotNull;

public final class PluginCategory {

    @NotNull
    public static final String plugin;

    static {
        plugin = "PLUGIN";
    }
}
