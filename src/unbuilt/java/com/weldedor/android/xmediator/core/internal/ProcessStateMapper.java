/*
 * Singleton action node that maps a ProcessState by ordinal: 0 leads to FirstProcessStateNode, 1
 * to LoadActionKey, and any other ordinal to null. The getClass call rejects a null state before
 * the switch.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class ProcessStateMapper implements StateMachine.ActionNode {

    @NotNull
    public static final ProcessStateMapper INSTANCE = new ProcessStateMapper();

    public ProcessStateMapper() {
    }

    @Override
    public StateMachine.ActionNode next(Object o) {
        ProcessState type = (ProcessState) o;
        type.getClass();
        switch (type.ordinal()) {
            case 0:
                return FirstProcessStateNode.INSTANCE;
            case 1:
                return LoadActionKey.INSTANCE;
            default:
                return null;
        }
    }
}
