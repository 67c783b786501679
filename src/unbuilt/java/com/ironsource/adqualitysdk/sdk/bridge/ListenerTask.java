package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class ListenerTask implements Listener {
    public List args;
    public ActionHandler2 handler;
    public ExecutionContext context;
    public Session session;

    public ListenerTask(List args, ActionHandler2 handler, ExecutionContext context, Session session) {
        this.args = args;
        this.handler = handler;
        this.context = context;
        this.session = session;
    }

    @Override
    public final void onEvent() {
        // The task itself is passed as the first argument for the duration of the call.
        this.args.add(0, this);
        this.handler.call(this.context, this.session, this.args);
        this.args.remove(0);
    }
}
