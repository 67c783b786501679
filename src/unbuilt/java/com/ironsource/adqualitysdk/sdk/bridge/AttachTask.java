/*
 * Deferred half of an AttachStateListener dispatch. It keeps the handler chosen at callback time
 * and the already-built argument list, and when TaskExecutor runs it, it calls that handler with
 * the listener's execution context and session.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class AttachTask extends Task3 {
    public AttachStateListener owner;
    public ActionHandler2 handler;
    public List args;

    public AttachTask(AttachStateListener owner, ActionHandler2 handler, List args) {
        this.owner = owner;
        this.handler = handler;
        this.args = args;
    }

    @Override
    public final void execute() {
        ActionHandler2 target = handler;
        AttachStateListener listener = this.owner;
        target.call(listener.executionContext, listener.session, args);
    }
}
