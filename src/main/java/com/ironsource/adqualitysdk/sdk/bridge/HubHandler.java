/*
 * Handler on the hub's main looper: a message whose what is 1 runs LocalBroadcastHub.processQueue
 * for the owning hub.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class HubHandler extends Handler {
    public LocalBroadcastHub hub;
    public HubHandler(LocalBroadcastHub owner, Looper looper) {
        super(looper);
        hub = owner;
    }
    @Override
    public final void handleMessage(Message msg) {
        // Any other code falls back to the default Handler handling.
        if (msg.what != 1) {
            super.handleMessage(msg);
        } else {
            LocalBroadcastHub.processQueue(hub);
        }
    }
}
