/*
 * Deferred half of EventReceiver.onReceive. It keeps the receiver, context and intent, and when
 * TaskExecutor runs it, it calls EventReceiver.dispatch, which reads the handler, execution
 * context, session and bound arguments from the receiver.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.Intent;

public final class ReceiveTask extends Task3 {
    public EventReceiver receiver;
    public Context context;
    public Intent intent;

    public ReceiveTask(EventReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void execute() {
        EventReceiver target = this.receiver;
        EventReceiver.dispatch(target, target.descriptor, target.executionContext, target.session, target.args, context, intent);
    }
}
