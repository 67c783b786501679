/*
 * Holds extra key-value info in three tiers, low, medium and high, and merges them on request
 * according to a priority.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ExtrasRegistry implements WebViewInfoSource {

    @NotNull
    public final ConnectionInfoRequest defaultPriority;

    @NotNull
    public LinkedHashMap lowExtras;

    @NotNull
    public final LinkedHashMap mediumExtras;

    @NotNull
    public final LinkedHashMap highExtras;

    public ExtrasRegistry() {
        this(0);
    }

    public ExtrasRegistry(int i) {
        this.defaultPriority = ConnectionInfoRequest.LOW;
        this.lowExtras = new LinkedHashMap();
        this.mediumExtras = new LinkedHashMap();
        this.highExtras = new LinkedHashMap();
    }

    @Override
    public final void setApplication(@NotNull Application application) {
        // Replaces only the low tier with a new empty map; medium and high keep their entries, and
        // close likewise clears only the low tier.
        this.lowExtras = new LinkedHashMap();
    }

    @Override
    public final void close() {
        this.lowExtras.clear();
    }

    @Override
    @NotNull
    public final Map<String, Object> collectInfo(@NotNull ConnectionInfoRequest priority) {
        // UNSET falls back to LOW. The low tier is always included, medium only for MEDIUM and
        // high only for HIGH, and on duplicate keys the later map wins. Example: HIGH with low
        // {a=1} and high {a=2} gives {a=2}.
        if (priority == ConnectionInfoRequest.UNSET) {
            priority = this.defaultPriority;
        }
        return kotlin.collections.MapsKt.plus(kotlin.collections.MapsKt.plus(this.lowExtras, priority == ConnectionInfoRequest.MEDIUM ? this.mediumExtras : kotlin.collections.MapsKt.emptyMap()), priority == ConnectionInfoRequest.HIGH ? this.highExtras : kotlin.collections.MapsKt.emptyMap());
    }
}
