/*
 * Relays battery-status broadcasts to IntentListener2 listeners. The first listener added makes
 * the base class call start, which registers for ACTION_BATTERY_CHANGED. Each matching intent is
 * handed unchanged to every listener, and stop unregisters the receiver once the last listener
 * leaves.
 */
package com.tm.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tm.config.CoreMediator;

public final class BatteryObserver extends BroadcastObserver<IntentListener2> {

    BatteryObserver(Context context) {
        super(context);
    }

    private void dispatchIntent(Intent intent) {
        // Locks on the observer, which is the same lock the base class's add and remove methods
        // hold, so the listener set cannot change while an intent is being delivered.
        synchronized (this) {
            for (final IntentListener2 listener : getListeners()) {
                listener.onIntent(intent);
            }
        }
    }

    @Override
    final void start() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver2(filter);
    }

    @Override
    public final void onIntentReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                dispatchIntent(intent);
            }
        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    @Override
    final void stop() {
        unregisterReceiver2();
    }
}
