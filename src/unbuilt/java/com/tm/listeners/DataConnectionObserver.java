/*
 * While it has listeners, subscribes to data-connection-state events and passes each state to
 * every DataConnectionListener.
 */
package com.tm.listeners;

import android.telephony.PhoneStateListener;

public final class DataConnectionObserver
        extends PhoneStateObserver<DataConnectionListener> {

    DataConnectionObserver() {
    }

    @Override
    final void start() {
        addListenFlag(PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    @Override
    public final void onDataConnectionState(int status) {
        for (final DataConnectionListener listener : getListeners()) {
            listener.onDataConnectionState(status);
        }
    }

    @Override
    final void stop() {
        removeListenFlag(PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }
}
