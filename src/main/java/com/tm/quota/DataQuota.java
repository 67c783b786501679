package com.tm.quota;

import com.tm.config.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing and managing the data quota configurations
 *
 */
public final class DataQuota extends Quota {

	/**
	 * Direction for data connections
	 *
	 *
	 */
	public enum DataDirection {
		RX, TX, SUMOF
	}

	/**
	 * Connection type (Mobile or WiFi)
	 *
	 *
	 */
	public enum Connection {
		MOBILE, WIFI
	}

	/**
	 * Direction to use
	 */
	public DataDirection	direction	= DataDirection.SUMOF;

	/**
	 * Connection type
	 */
	public Connection		connection	= Connection.MOBILE;

	/**
	 * Set the data limit
	 */
	public long				limit		= -1;

	/**
	 * Current offset to subtract
	 */
	private long			offset		= 0;

	/* JSON Tags */
	private final String	dirKey		= "dir";
	private final String	conKey		= "con";
	private final String	limKey		= "lim";
	private final String	offKey		= "off";

	/**
	 * Initialize the quota type
	 */
	public DataQuota() {
		this.type = Type.DATA;
	}

	@Override
	final void load(JSONObject json_) {
		super.load(json_);

		if (json_ != null) {
			this.direction = DataDirection.values()[json_.optInt(dirKey, 0)];
			this.connection = Connection.values()[json_.optInt(conKey, 0)];
			// A missing limit gives -1 here, while SMS and call quotas use 0. With -1,
			// getRemaining() is 0, so any usage of 0 or more marks the limit reached.
			this.limit = json_.optLong(limKey, -1);
			this.offset = json_.optLong(offKey, 0);
		}
	}

	@Override
	public final boolean isLimitReached() {
		// Only exactly 0 counts as reached; a negative limit does not.
		return limit == 0;
	}

	@Override
	public final void resetUsage() {
		// Only the offset is cleared; the limit stays.
		this.offset = 0;
	}

	@Override
	final void toJson() {
		super.toJson();

		try {
			json.put(dirKey, this.direction.ordinal());
			json.put(conKey, this.connection.ordinal());
			json.put(limKey, this.limit);
			json.put(offKey, this.offset);

		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * Compute the remaining (quota left)
	 */
	public final long getRemaining() {
		// Clamped at 0, e.g. limit 1000 and offset 300 give 700, and offset 1200 gives 0.
		return Math.max(limit - offset, 0);
	}
}
