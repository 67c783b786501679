/*
 * Registers for four Wi-Fi broadcasts and turns each into the matching WifiListener callback. Scan
 * results are read from the Wi-Fi proxy rather than the intent. Network info and Wi-Fi state come
 * from the intent extras, and RSSI changes are signalled without a value. Any exception while
 * handling an intent is reported through CoreMediator, and no further listeners are called for
 * that intent.
 */
package com.tm.listeners;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.WifiProxy;

import java.util.List;

public final class WifiReceiver extends BroadcastObserver<WifiListener>
{
    /**
     * The proxy is obtained once, when the receiver is built; if it is null, scan-result
     * broadcasts notify no one.
     */
    private WifiProxy                   wifiManager = PlatformRegistry.telephony();

    WifiReceiver(final Context c)
    {
        super(c);
    }

    @Override
    final void start()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver2(intentFilter);
    }

    @Override
    public final void onIntentReceived(Intent intent)
    {
        try
        {
            // A null intent fails here, and the exception lands in the catch.
            final Bundle extras = intent.getExtras();

            final String action = intent.getAction();
            // TextUtils.isEmpty covers both a null and an empty action.
            if (TextUtils.isEmpty(action))
            {
                return;
            }

            switch (action)
            {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    if (null != wifiManager)
                    {
                        final List<ScanResult> results = wifiManager.getScanResults();
                        for (WifiListener l : getListeners())
                        {
                            l.onScanResults(results);
                        }
                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    if (null != extras)
                    {
                        // The NetworkInfo extra may be absent, in which case listeners get null.
                        final NetworkInfo info = (NetworkInfo) extras.get(WifiManager.EXTRA_NETWORK_INFO);
                        for(WifiListener l : getListeners())
                        {
                            l.onNetworkInfoChanged(info);
                        }
                    }
                    break;
                case WifiManager.RSSI_CHANGED_ACTION:
                    if (null != extras)
                    {
                        // The cast unboxes the extra, so an intent without it throws and is
                        // reported, and listeners are not told.
                        final int rssi = (Integer) extras.get(WifiManager.EXTRA_NEW_RSSI);
                        for(WifiListener l : getListeners())
                        {
                            l.onRssiChanged();
                        }
                    }
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    if (null != extras)
                    {
                        // Same unboxing as above: without EXTRA_WIFI_STATE, no listener is called.
                        final int state = (Integer) extras.get(WifiManager.EXTRA_WIFI_STATE);
                        for(WifiListener l : getListeners())
                        {
                            l.onWifiStateChanged(state);
                        }
                    }
                    break;
            }
        }
        catch (final Exception e)
        {
            CoreMediator.reportException(e);
        }
    }

    @Override
    final void stop()
    {
        unregisterReceiver2();
    }
}
