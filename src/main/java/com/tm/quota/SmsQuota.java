package com.tm.quota;

import com.tm.config.CoreMediator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing and managing SMS data quotas
 * 
 */
public final class SmsQuota extends Quota {

	/**
	 * Direction for history records
	 * 
	 * 
	 */
	public enum SmsDirection {
		SENT, RECEIVED, SUMOF
	}

	/**
	 * Direction for SMS
	 */
	public SmsDirection	direction	= SmsDirection.SENT;

	/**
	 * Quota limit
	 */
	public long			limit		= -1;

	/**
	 * Number to subtract
	 */
	private long		offset		= 0;

	/* JSON Tags */
	private final String	dirKey		= "dir";
	/**
	 * The key is "limit", not the "lim" used by DataQuota.
	 */
	private final String	limitKey		= "limit";
	private final String	offsetKey	= "off";

	/**
	 * Initialize the quota type
	 */
	public SmsQuota() {
		this.type = Type.SMS;
	}

	@Override
	final void load(JSONObject json_) {

		super.load(json_);

		if (json_ != null) {
			direction = SmsDirection.values()[json_.optInt(dirKey, 0)];
			// A missing limit gives 0, so isLimitReached() is true and no new warning or limit
			// state is set.
			limit = json_.optLong(limitKey, 0);
			offset = json_.optLong(offsetKey, 0);
		}
	}

	@Override
	public final boolean isLimitReached() {
		return limit == 0;
	}

	@Override
	public final void resetUsage() {
		// Only the offset is cleared; the limit stays.
		offset = 0;
	}

	@Override
	final void toJson() {
		super.toJson();

		try {
			json.put(dirKey, direction.ordinal());
			json.put(limitKey, limit);
			json.put(offsetKey, offset);
		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * Compute the remaining (quota left)
	 */
	public final long getRemaining() {
		// Clamped at 0, so an offset above the limit leaves nothing remaining.
		return Math.max(limit - offset, 0);
	}
}
