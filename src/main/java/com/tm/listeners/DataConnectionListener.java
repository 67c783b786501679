/*
 * Receives each data-connection state value reported by telephony.
 */
package com.tm.listeners;

public interface DataConnectionListener {

    void onDataConnectionState(int status);
}
