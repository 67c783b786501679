package com.tm.db;

/**
 * Utility class for accessing Traffic application names
 * 
 * 
 */
public final class TrafficNames {

	/**
	 * Returns name for application's UID
	 * 
	 * @param def
	 *            default name
	 * @param id
	 *            UID of application
	 * @return name of application or input parameter(default name) if UID is
	 *         not application's UID
	 */
	public static String getTrafficName(final String def, final int id) {

		// UIDs above 10000 never get a fixed name here; the caller's default comes back unchanged.
		if (id > 10000) {
			return def;
		}

		// Fixed names for a few system and pseudo UIDs, including two negative ones. Any UID not
		// listed falls through to TrafficLabels.
		if (id == 1013) {
			return "system.android.media";
		} else if (id == 1019) {
			return "system.android.drm";
		} else if (id == -4) {
			return "uninstalled";
		} else if (id == -5) {
			return "Tethering Traffic";
		} else if (id == 1) {
			return "Total Traffic";
		} else if (id == 5) {
			return "Tethering WiFi";
		} else if (id == 7) {
			return "Tethering USB";
		} else if (id == 10) {
			return "Tethering Bluetooth";
		} else if (id == 11) {
			return "Tethering";
		} else if (id == 6) {
			return "System Traffic";
		} else {
			return TrafficLabels.labelFor(id);
		}

	}

	/**
	 * Returns false if the application can't be presented by name
	 * 
	 * @param id
	 *            UID of application
	 * @return false if application is not known
	 */
	public static boolean isKnownTraffic(final int id) {
		// The same UIDs as getTrafficName must appear here, so that a UID reported as known also
		// gets a name.
		if (id > 10000) {
			return false;
		}
		if (id == 1013) {
			return true;
		} else if (id == 1019) {
			return true;
		} else if (id == -4) {
			return true;
		} else if (id == -5) {
			return true;
		} else if (id == 1) {
			return true;
		} else if (id == 5) {
			return true;
		} else if (id == 7) {
			return true;
		} else if (id == 10) {
			return true;
		} else if (id == 11) {
			return true;
		} else if (id == 6) {
			return true;
		} else {
			// Any other UID counts as known only when TrafficLabels holds a label for it.
			return TrafficLabels.labels().get(id) != null;
		}
	}

	/**
	 * Above 10000 this returns null, not a default. Ids 1, 5, 6, 7, 10 and 11 are not
	 * special-cased here and go to TrafficLabels.
	 */
	public static String getTrafficDescription(final int id) {

		if (id > 10000) {
			return null;
		}

		if (id == 1013) {
			return "Android Media Server";
		} else if (id == 1019) {
			return "DRM server";
		} else if (id == -4) {
			return "uninstalled";
		} else if (id == -5) {
			return "Tethering Traffic";
		} else {
			return TrafficLabels.labelFor(id);
		}

	}

}
