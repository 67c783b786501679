/*
 * Maps a LoadShowPhase to the action node that follows. Ordinal 0 gives LoadingAction, ordinal 2
 * gives LoadedAction, and every other phase gives null. A single shared instance is exposed as
 * INSTANCE.
 */
package com.weldedor.android.xmediator.core.internal;

import com.weldedor.android.xmediator.core.internal.PhaseTransition.ActionNode;

import org.jetbrains.annotations.NotNull;

public final class StateMapper implements DataListener {

    @NotNull
    public static final StateMapper INSTANCE = new StateMapper();

    @Override
    public final ActionNode next(Object state) {
        LoadShowPhase phase = (LoadShowPhase) state;
        int ordinal = phase.ordinal();
        if (ordinal != 0) {
            if (ordinal != 2) {
                return null;
            }
            return LoadedAction.INSTANCE;
        }
        return LoadingAction.INSTANCE;
    }
}
