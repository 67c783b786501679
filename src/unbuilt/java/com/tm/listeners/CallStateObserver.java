/*
 * Subscribes to telephony call-state events while it has listeners and forwards each state and
 * incoming number to every CallStateListener.
 */
package com.tm.listeners;

import android.telephony.PhoneStateListener;

public final class CallStateObserver extends PhoneStateObserver<CallStateListener> {

    CallStateObserver() {
    }

    @Override
    final void start() {
        addListenFlag(PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public final void onCallState(int state, String incomingNumber) {
        for (final CallStateListener listener : getListeners()) {
            listener.onCallState(state, incomingNumber);
        }
    }

    @Override
    final void stop() {
        removeListenFlag(PhoneStateListener.LISTEN_CALL_STATE);
    }
}
