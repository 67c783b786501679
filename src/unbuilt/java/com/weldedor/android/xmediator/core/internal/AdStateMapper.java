/*
 * Singleton state mapper that picks the next action node from an AdState by its ordinal. Ordinal 1
 * leads to SecondAdStateNode, ordinal 2 to ThirdAdStateNode, and any other ordinal gives null.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class AdStateMapper implements StateMapper {

    @NotNull
    public static final AdStateMapper INSTANCE = new AdStateMapper();

    public AdStateMapper() {
    }

    @Override
    public StateMachine.ActionNode next(Object o) {
        AdState state = (AdState) o;
        int ordinal = state.ordinal();
        if (ordinal == 1) {
            return SecondAdStateNode.INSTANCE;
        }
        if (ordinal == 2) {
            return ThirdAdStateNode.INSTANCE;
        }
        return null;
    }
}
