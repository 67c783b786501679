package com.tm.device.monitor;

import com.tm.config.CoreMediator;
import com.tm.listeners.RestrictBackgroundListener;
import com.tm.device2.ConnectivityAccess.RestrictBackgroundStatus;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.ConnectivityProxy;

/**
 * Tracks the restrict background (data saver) status of the device.
 */
public final class DataSaverMonitor implements RestrictBackgroundListener {

	public RestrictBackgroundStatus dataSaverState = RestrictBackgroundStatus.UNKNOWN;

	/**
	 * The current status is read right after registering, so on API 24+ dataSaverState does not
	 * stay UNKNOWN until the first change.
	 */
	public DataSaverMonitor() {
		CoreMediator.instance.getSensorRegistry().restrictBackgroundListeners.addListener(this);
		onRestrictBackgroundChanged();
	}

	/**
	 * Returns whether the active network is metered and the data saver is enabled.
	 *
	 * @return Whether the data saver setting of the device is active.
	 */
	public final boolean isDataSaverEnabled() {
		try {
			// The metered check and restrict background status need API level 24. Below that, the
			// result is false.
			if (PlatformRegistry.getSdkVersion() < 24) return false;
			final ConnectivityProxy connectivityProxy = PlatformRegistry.connectivity();
			// A null proxy throws here. The exception is reported and the method returns false.
			return connectivityProxy.isActiveNetworkMetered() && dataSaverState == RestrictBackgroundStatus.ENABLED;
		} catch (final Exception e) {
			CoreMediator.reportException(e);
			return false;
		}
	}

	/**
	 * Helper function to check whether the active network is metered.
	 * @return false below API level 24 or on errors
	 */
	public static boolean isDataSaverActive() {
		// Only reports whether the active network is metered. The data saver status is not
		// consulted.
		try {
			if (PlatformRegistry.getSdkVersion() < 24) return false;
			final ConnectivityProxy connectivityProxy = PlatformRegistry.connectivity();
			if (connectivityProxy != null) {
				return connectivityProxy.isActiveNetworkMetered();
			}
		} catch (final Exception e) {
			CoreMediator.reportException(e);
		}
		return false;
	}

	@Override
	public final void onRestrictBackgroundChanged() {
		try {
			// Below API 24, dataSaverState keeps its previous value, which is UNKNOWN initially.
			if (PlatformRegistry.getSdkVersion() < 24) return;
			final ConnectivityProxy connectivityProxy = PlatformRegistry.connectivity();
			if (connectivityProxy != null) {
				dataSaverState = connectivityProxy.getRestrictBackgroundStatus();
			}
		} catch (final Exception e) {
			CoreMediator.reportException(e);
		}
	}
}
