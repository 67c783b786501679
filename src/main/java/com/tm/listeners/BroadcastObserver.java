/*
 * Base for observers fed by Android broadcasts: one receiver per instance forwards every intent to
 * the subclass's onIntentReceived, and subclasses register it in start with their own filter and
 * unregister it in stop.
 */
package com.tm.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

abstract class BroadcastObserver<Listener> extends ObservableListeners<Listener> {

    protected Context context;
    protected BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            onIntentReceived(intent);
        }
    };

    BroadcastObserver(Context context) {
        this.context = context;
    }

    public abstract void onIntentReceived(Intent intent);

    final void registerReceiver2(IntentFilter filter) {
        // Without a filter or a context nothing is registered.
        if (filter == null || context == null) {
            return;
        }
        context.registerReceiver(receiver, filter);
    }

    final void unregisterReceiver2() {
        // Android throws IllegalArgumentException for a receiver that is not registered, as after
        // a skipped registration, so that case is ignored.
        try {
            if (context != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException ignored) {
        }
    }
}
