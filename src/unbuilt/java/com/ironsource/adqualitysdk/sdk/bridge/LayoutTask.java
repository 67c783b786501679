/*
 * Deferred half of a LayoutChangeListener callback. When TaskExecutor runs it, it calls the
 * listener's handler with the argument list captured at layout time.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class LayoutTask extends Task3 {
    public LayoutChangeListener owner;
    public List args;

    public LayoutTask(LayoutChangeListener owner, List args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void execute() {
        LayoutChangeListener listener = this.owner;
        listener.handler.call(listener.executionContext, listener.session, args);
    }
}
