/*
 * Single shared ActionNode instance; StateHolder registers its AdAction.Load listener under this
 * key.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class LoadActionKey implements ActionDispatcher.ActionNode {
    @NotNull
    public static final LoadActionKey INSTANCE = new LoadActionKey();
}
