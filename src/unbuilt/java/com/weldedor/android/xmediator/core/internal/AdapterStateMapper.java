/*
 * Singleton state mapper whose only transition sends an AdState with ordinal 2 to
 * DefaultAdStateMapper; every other state maps to null.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class AdapterStateMapper implements StateMapper {

    @NotNull
    public static final AdapterStateMapper INSTANCE = new AdapterStateMapper();

    public AdapterStateMapper() {
    }

    @Override
    public StateMachine.ActionNode next(Object o) {
        AdState state = (AdState) o;
        if (state.ordinal() == 2) {
            return DefaultAdStateMapper.INSTANCE;
        }
        return null;
    }
}
