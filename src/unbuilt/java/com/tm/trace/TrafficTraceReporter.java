/*
 * Writes device-wide traffic totals as JSON under the "TotalTrafficTrace" tag. An entry is written
 * at construction and from a task scheduled five minutes later. Further entries are written when
 * mobile data connects or disconnects and when Wi-Fi becomes enabled or disabled. The remaining
 * listener callbacks do nothing.
 */
package com.tm.trace;

import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tm.config.CoreMediator;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.json.JsonObject2;
import com.tm.listeners.DataConnectionListener;
import com.tm.listeners.WifiListener;
import com.tm.scheduler.Schedulers2;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TrafficTraceReporter implements WifiListener, DataConnectionListener {

    public TrafficTraceReporter() {
		// Registers for both data-connection and Wi-Fi callbacks, which feed the two state
		// handlers below.
		CoreMediator.instance.getSensorRegistry().addDataConnectionListener(this);
		CoreMediator.instance.getSensorRegistry().addConnectionListener(this);

        Schedulers2.computation().schedule(new Runnable() {
            @Override
            public final void run() {
                logTrace("scheduler");
            }
        }, 5L, TimeUnit.MINUTES);
		logTrace("init");
    }

    @Override
    public final void onNetworkInfoChanged(NetworkInfo networkInfo) {
    }

    @Override
    public final void onScanResults(List<ScanResult> scanResults) {
    }

    @Override
    public final void onRssiChanged() {
    }

    @Override
    public final void onDataConnectionState(int dataConnectionState) {
        // Intermediate states such as connecting or suspended are ignored, so only settled
        // transitions are logged.
        if (dataConnectionState == TelephonyManager.DATA_CONNECTED || dataConnectionState == TelephonyManager.DATA_DISCONNECTED) {
		    logTrace("onDataConnectionStateChanged");
        }
    }

    @Override
    public final void onWifiStateChanged(int wifiState) {
        // The enabling and disabling states are skipped, so each logged entry reflects a completed
        // Wi-Fi switch.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_DISABLED ) {
		    logTrace("onWifiStateChanged");
        }
    }

	/**
	 * Produces
	 * {"entry":{"ts":...,"trigger":info,"isMobile":...,"totalRx":...,"totalTx":...,"mobileRx":...,"mobileTx":...}}.
	 * The TrafficStats values are totals since boot, or UNSUPPORTED where the platform cannot
	 * report them.
	 */
	static void logTrace(String info) {
        JsonObject2 json = new JsonObject2();
        JsonObject2 entry = new JsonObject2()
                .putFormatted("ts", SystemInfo.getPrimaryCounter());
        entry.add("trigger", info);

  		json.add("entry",
                entry
                        .put("isMobile", NetworkUtil.isConnectedToMobile())
                        .put("totalRx", TrafficStats.getTotalRxBytes())
                        .put("totalTx", TrafficStats.getTotalTxBytes())
                        .put("mobileRx", TrafficStats.getMobileRxBytes())
                        .put("mobileTx", TrafficStats.getMobileTxBytes())
        );

		CoreMediator.instance.putTag("TotalTrafficTrace", json.toString());
	}
}
