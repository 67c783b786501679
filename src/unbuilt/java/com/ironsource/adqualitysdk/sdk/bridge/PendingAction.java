/*
 * A deferred call. invoke puts this task at the front of the stored argument list, so the
 * MethodDescriptor, called with the stored scope and session, sees the task as its first argument.
 * The entry is then removed.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class PendingAction extends Task2 {
    public List action;
    public MethodDescriptor function;
    public ExecutionContext scope;
    public Session context;

    public PendingAction(List action, MethodDescriptor function, ExecutionContext scope, Session context) {
        this.action = action;
        this.function = function;
        this.scope = scope;
        this.context = context;
    }

    @Override
    public final void invoke() {
        this.action.add(0, this);
        this.function.invoke(this.scope, this.context, this.action);
        this.action.remove(0);
    }
}
