/*
 * Owns one ActionDispatcher for AdAction; its constructor registers the given listener for
 * AdAction.Load under the shared LoadActionKey node.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class StateHolder {

    @NotNull
    public final ActionDispatcher<AdAction> state = new ActionDispatcher<AdAction>(DispatcherDefaults.INSTANCE, false);

    public StateHolder(@NotNull kotlin.jvm.functions.a listener) {
        state.register(LoadActionKey.INSTANCE, AdAction.Load, listener);
    }
}
