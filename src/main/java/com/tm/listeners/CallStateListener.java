/*
 * Receives each call-state change with the incoming number reported alongside it.
 */
package com.tm.listeners;

public interface CallStateListener {

    void onCallState(int state, String incomingNumber);
}
