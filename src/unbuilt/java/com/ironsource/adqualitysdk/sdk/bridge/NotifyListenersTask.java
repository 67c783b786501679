/*
 * Delivers one JSON message to each MessageListener in the list, in iteration order.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class NotifyListenersTask extends Task3 {
    public List listeners;
    public JSONObject message;

    public NotifyListenersTask(List listeners, JSONObject message) {
        this.listeners = listeners;
        this.message = message;
    }

    @Override
    public final void execute() {
        // The list is iterated live; changing it during execution may throw, and a listener that
        // throws stops the rest.
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MessageListener listener = (MessageListener) iterator.next();
            listener.onMessage(this.message);
        }

    }

}
