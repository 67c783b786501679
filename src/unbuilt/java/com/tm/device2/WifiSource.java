/*
 * Wraps the Wi-Fi system service behind WifiProxy, fetching it lazily through the application
 * context. Calls return null, an empty list, false or WIFI_STATE_UNKNOWN when the service is
 * unavailable. The hotspot check reaches a hidden method through reflection and is switched off
 * for all instances after its first failure.
 */
package com.tm.device2;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.annotation.SuppressLint;

import com.tm.db.LogUtil;
import com.tm.device.NetworkUtil;
import com.tm.platform.services.WifiProxy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.tm.device2.PlatformRegistry.getSdkVersion;

/**
 * Provides access to WiFi related functions.
 *
 */
public final class WifiSource implements WifiProxy {

	/**
	 * Static, so one failed reflective hotspot probe disables the check for every instance.
	 * Nothing in this class sets it back to true.
	 */
	private static boolean wifiApCheckEnabled = true;

	private WifiManager wifiManager;
	private Context context;
	
	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	WifiSource(Context context) {
		this.context = context;
	}
	
	private WifiManager getWifiManager() {
		if (wifiManager == null) {
			// The lookup goes through the application context, so the cached manager comes from
			// the application rather than from the context passed to the constructor.
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
		return wifiManager;
	}

	@Override
	public final WifiInfo getConnectionInfo() {
		if (getWifiManager() != null) {
			return wifiManager.getConnectionInfo();
		}
		return null;
	}

	@SuppressLint("MissingPermission")
	@Override
	public final List<ScanResult> getScanResults() {
		if (getWifiManager() != null) {
			return wifiManager.getScanResults();
		}
		return new ArrayList<>();
	}

	@Override
	public final List<WifiConfiguration> getConfiguredNetworks() {
		if (getWifiManager() != null) {
			return wifiManager.getConfiguredNetworks();
		}
		return new ArrayList<>();
	}

	@Override
	public final int getWifiState() {
		if (getWifiManager() != null) {
			return wifiManager.getWifiState();
		}
		return WifiManager.WIFI_STATE_UNKNOWN;
	}

	@Override
	public final DhcpInfo getDhcpInfo() {
		if (getWifiManager() != null) {
			return wifiManager.getDhcpInfo();
		}
		return null;
	}

	@Override
	public final boolean isWifiEnabled() {
		return getWifiManager() != null && wifiManager.isWifiEnabled();
	}

	@Override
	public final boolean isWifiApEnabled() {
		boolean isWifiAPEnabled = false;
		// Probed only up to level 26 and while the flag is set. Otherwise, or when the probe
		// throws, false is returned.
		if (getWifiManager() != null && wifiApCheckEnabled && getSdkVersion() <= 26) {
			try {
				final Method wifiApConfigurationMethod = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
				wifiApConfigurationMethod.setAccessible(true);
				isWifiAPEnabled = (Boolean) wifiApConfigurationMethod.invoke(wifiManager);
				LogUtil.getTag(NetworkUtil.class);
				return isWifiAPEnabled;
			} catch (Exception e) {
				// Stop probing the hidden method after the first failure
				wifiApCheckEnabled = false;
				LogUtil.getTag(NetworkUtil.class);
			}
		}
		LogUtil.getTag(NetworkUtil.class);

		return isWifiAPEnabled;
	}
}
