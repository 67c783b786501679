package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

// The device's network state for the report sender: whether it is connected, and who waits for a connection.
public final class NetworkProvider {
    private final NetworkMonitor monitor;

    public NetworkProvider(Context context) {
        this.monitor = new NetworkMonitor(context.getApplicationContext());
    }

    public final NetworkMonitor getNetworkMonitor() {
        return monitor;
    }

    public static final class NetworkMonitor {
        private final Context context;
        private final List<ConnectionListener> listeners = new ArrayList<>();

        NetworkMonitor(Context context) {
            this.context = context;
        }

        @SuppressWarnings("deprecation")
        public final boolean isConnected() {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        }

        public final synchronized void addListener(ConnectionListener listener) {
            listeners.add(listener);
        }

        public final synchronized void removeListener(ConnectionListener listener) {
            listeners.remove(listener);
        }

        // Tells the waiting listeners that the network is back.
        public final void onConnected() {
            List<ConnectionListener> waiting;
            synchronized (this) {
                waiting = new ArrayList<>(listeners);
            }
            for (ConnectionListener listener : waiting) {
                listener.execute();
            }
        }
    }
}
