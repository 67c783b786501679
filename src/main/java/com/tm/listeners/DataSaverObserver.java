/*
 * Turns background-data restriction broadcasts into RestrictBackgroundListener calls that take no
 * arguments. The receiver is registered when the first listener arrives, but only if the
 * FeatureFlags check passes at that moment, and it is removed when the last listener leaves.
 */
package com.tm.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.tm.config.CoreMediator;
import com.tm.flags.FeatureFlags;

public final class DataSaverObserver extends BroadcastObserver<RestrictBackgroundListener> {

    DataSaverObserver(Context context) {
        super(context);

        // The full class name is appended after the base prefix and simple name, giving e.g.
        // RO.OBSERVABLE.DataSaverObservercom.tm.listeners.DataSaverObserver.
        tag = tag + this.getClass().getName();
    }

    private void dispatchRestrictChanged() {
        synchronized (this) {
            for (final RestrictBackgroundListener listener : getListeners()) {
                listener.onRestrictBackgroundChanged();
            }
        }
    }

    @Override
    final void start() {
        // The flag is read on every start, so a change takes effect only at the next
        // first-listener start; with the flag off stop still runs, and its unregister failure is
        // ignored by the base class.
        if (FeatureFlags.isDataAppsCleanup()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
            registerReceiver2(filter);
        }
    }

    @Override
    public final void onIntentReceived(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            switch (intent.getAction()) {
                case ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED:
                    dispatchRestrictChanged();
                    break;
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
