/*
 * Remembers the last seen connection type and counts how often a refresh finds it different from
 * the stored one.
 */
package com.obrazo.sdk.utils;

import android.content.Context;

import com.obrazo.sdk.database.ConnectionType;

public class NetworkTracker {
    public ConnectionType connectionType;
    public int changeCount = 0;

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    public void refresh(Context context) {
        ConnectionType current = TrackingHelper.getInstance().getConnectionType(context);
        if (current != connectionType) {
            // The stored type starts null, so the first refresh that returns a non-null type
            // counts as one change; setConnectionType changes the type without counting.
            changeCount++;
        }
        connectionType = current;
    }

    public void setConnectionType(ConnectionType type) {
        this.connectionType = type;
    }

    public int getChangeCount() {
        return changeCount;
    }
}
