package com.tm.db;

import com.tm.config.CoreMediator;
import com.tm.config.UidCallback;
import com.tm.device.SystemInfo;
import com.tm.message.MessageListener;
import com.tm.prefs.AppPrefs;

/**
 * Management of Opt-in Opt-out status
 * 
 */
public final class OptInManager implements UidCallback {

	private final int version;
	private final int optState;

	public enum OptState {
		OPT_IN, OPT_OUT, UNKNOWN
	}

    public OptInManager() {
		this.version = 1;
		this.optState = 0;
	}

	/**
	 * Produces OptInOut{state|ts|tsOut}, with both timestamps passed through DateUtil.
	 */
	private static String formatOptState(final int optState, final long optTs,
			final long optTsOut) {
		StringBuilder sb = new StringBuilder();
		sb.append("OptInOut{").append(optState).append('|')
				.append(DateUtil.formatTimestamp(optTs)).append('|')
				.append(DateUtil.formatTimestamp(optTsOut)).append('}');
		return sb.toString();
	}

	/**
	 * Sets user OPT-OUT
	 * 
	 * @param listener
	 */
	public static void submitOptIn(MessageListener listener) {

		// Sends state 0 with the current counter as the second timestamp. The stored opt-in
		// timestamp is then set to -1, so recordOptOutIfUnset sends a new record afterwards.
		final String msg = formatOptState(0, 0, SystemInfo.getPrimaryCounter());
		CoreMediator.instance.optOut(msg, listener);

		// Reset the opt-in timestamp
		AppPrefs.setOptInTs(-1L);
	}

	/**
	 * Sets OPT-OUT as default.
	 */
	public static void setDefaultOptOut() {
		// Writes 1 only while isOptedIn is false, so a stored true is never overwritten here.
		if (!isOptedIn()) {
			AppPrefs.setOptInOut(1);
		}
	}

	/**
	 * Creates an opt-in record if no opt-in timestamp is stored
	 */
	public static void recordOptOutIfUnset() {
		final long optInTs = AppPrefs.getOptInTs();
		// Any negative value means unset; -1 is what submitOptIn stores.
		if (optInTs < 0L) {
			final long now = SystemInfo.getPrimaryCounter();
			final String msg = formatOptState(1, now, 0);
			CoreMediator.instance.optIn(msg);
			AppPrefs.setOptInTs(now);
		}
	}

	/**
	 * Returns the user OPT-IN/OPt-OUT status
	 * 
	 * @return true if the user is Opt-in
	 */
	public static boolean isOptedIn() {
		final Boolean optInOut = AppPrefs.getOptInOut();
		// A missing stored value counts as not opted in.
		return optInOut != null && optInOut.booleanValue();
	}

	@Override
	public void onChanged(int uid) {
		if (uid < 724) {
			AppPrefs.setOptInTs(SystemInfo.getPrimaryCounter());
		}
	}
}
