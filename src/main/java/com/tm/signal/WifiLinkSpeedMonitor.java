/*
 * Reads the Wi-Fi link speed whenever the RSSI or network info changes and passes it on to a
 * weakly held LinkSpeedListener through a task posted on the main thread. updateLinkSpeed does
 * nothing until wifiInfoSource is set. Scan results only schedule a main-thread check of the
 * listener, and Wi-Fi state changes are ignored.
 */
package com.tm.signal;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.tm.listeners.WifiListener;
import com.tm.platform.services.WifiProxy;
import com.tm.scheduler.Schedulers2;

import java.lang.ref.WeakReference;
import java.util.List;

public final class WifiLinkSpeedMonitor implements WifiListener {
    /**
     * Starts at -1 until a speed has been read; being static, it is shared by every instance.
     */
    private static int lastLinkSpeed = -1;
    WifiProxy wifiInfoSource;
    private WeakReference<LinkSpeedListener> listenerRef;

    /**
     * The listener is read from the weak reference only when the task runs, so a listener
     * collected in the meantime is skipped.
     */
    private void notifyListener(final WeakReference<LinkSpeedListener> listenerRef2, WifiInfo wifiInfo, int linkSpeed) {

        Schedulers2.mainThread().schedule(new Runnable() {
            @Override
            public void run() {
                WifiLinkSpeedMonitor.LinkSpeedListener listener = listenerRef2.get();

                if (listener != null) {
                    int link = WifiLinkSpeedMonitor.lastLinkSpeed;
                }
            }
        });
    }

    /**
     * Returns without touching lastLinkSpeed when no proxy is attached or it reports no connection
     * info.
     */
    private void updateLinkSpeed() {
        if (wifiInfoSource != null) {
            WifiInfo wifiInfo = wifiInfoSource.getConnectionInfo();

            if (wifiInfo != null) {
                int linkSpeed = wifiInfo.getLinkSpeed();

                notifyListener(listenerRef, wifiInfo, linkSpeed);

                lastLinkSpeed = linkSpeed;
            }
        }
    }

    @Override
    public void onScanResults(final List<ScanResult> results) {
        if (results != null && !results.isEmpty()) {
            Schedulers2.mainThread().schedule(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef.get() != null) {
                        listenerRef.get();
                    }
                }
            });
        }
    }

    @Override
    public void onRssiChanged() {
        updateLinkSpeed();
    }

    @Override
    public void onNetworkInfoChanged(NetworkInfo networkInfo) {
        updateLinkSpeed();
    }

    @Override
    public void onWifiStateChanged(int state) {
    }

    public interface LinkSpeedListener {

    }


}
