/*
 * While it has listeners, subscribes to telephony data-activity events and notifies every
 * DataActivityListener on each one.
 */
package com.tm.listeners;

import android.telephony.PhoneStateListener;

public final class DataActivityObserver extends PhoneStateObserver<DataActivityListener> {

    DataActivityObserver() {
    }

    @Override
    final void start() {
        addListenFlag(PhoneStateListener.LISTEN_DATA_ACTIVITY);
    }

    @Override
    public final void onDataActivity2(int direction) {
        // The direction goes to the base hook but not on to listeners, which learn only that
        // activity happened.
        super.onDataActivity2(direction);

        for (final DataActivityListener listener : getListeners()) {
            listener.onDataActivity();
        }
    }

    @Override
    final void stop() {
        removeListenFlag(PhoneStateListener.LISTEN_DATA_ACTIVITY);
    }
}
