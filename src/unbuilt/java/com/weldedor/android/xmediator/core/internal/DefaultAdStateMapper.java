package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

// Mapper without transitions of its own; AdapterStateMapper moves to it.
public final class DefaultAdStateMapper implements StateMapper {

    @NotNull
    public static final DefaultAdStateMapper INSTANCE = new DefaultAdStateMapper();

    public DefaultAdStateMapper() {
    }
}
