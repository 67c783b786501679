/*
 * Broadcast receiver that hands each received intent to a script handler, with the receiver, the
 * context and the intent placed ahead of the bound arguments. When synchronous is true the handler
 * runs inside onReceive. Otherwise a ReceiveTask is posted to TaskExecutor and later calls the
 * static dispatch, which builds the same argument list.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public final class EventReceiver extends BroadcastReceiver {
    public WebViewEventBinder binder;
    public boolean synchronous;
    public final ActionHandler2 descriptor;
    public final ExecutionContext executionContext;
    public final Session session;
    public final List args;

    public EventReceiver(WebViewEventBinder binder, boolean sync, ActionHandler2 handler, ExecutionContext executionContext, Session session, List receiverArgs) {
        this.binder = binder;
        this.synchronous = sync;
        this.descriptor = handler;
        this.executionContext = executionContext;
        this.session = session;
        this.args = receiverArgs;
    }

    /**
     * Static so that ReceiveTask can rebuild the call from the receiver's fields without keeping
     * its own copies of the handler, execution context and session.
     */
    public static void dispatch(EventReceiver receiver, ActionHandler2 descriptor, ExecutionContext executionContext, Session session, List args, Context context, Intent intent) {
        descriptor.call(executionContext, session, WebViewEventBinder.buildArgs(args, new Object[]{receiver, context, intent}));
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (synchronous) {
            descriptor.call(executionContext, session, WebViewEventBinder.buildArgs(args, new Object[]{this, context, intent}));
            return;
        }
        TaskExecutor.post(new ReceiveTask(this, context, intent));
    }
}
