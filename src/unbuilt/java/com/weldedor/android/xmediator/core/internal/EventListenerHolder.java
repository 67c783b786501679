/*
 * Wraps one non-null SettingsResolver in an immutable field named handler.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class EventListenerHolder {
    @NotNull
    public final SettingsResolver handler;

    public EventListenerHolder(@NotNull SettingsResolver handler) {
        this.handler = handler;
    }
}
