/*
 * Holds a voice quota (call direction, limit, usage offset and a bucket config) and reads and
 * writes it as a JSONObject under short keys, after the shared Quota fields. The limit counts as
 * reached only when it is exactly zero, and the remaining amount is the limit minus the offset,
 * clamped at zero.
 */
package com.tm.quota;

import com.tm.config.CoreMediator;
import com.tm.k.b.usage.BucketConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for storing and managing voice quotas
 * 
 */
public final class CallQuota extends Quota {

	/**
	 * Direction Enumeration
	 * 
	 * 
	 */
	public enum CallDirection {
		/**
		 * Stored by ordinal under "dir", so reordering these constants changes how saved quotas
		 * load.
		 */
		MO, MT, SUMOF
	}

	/**
	 * Direction to use
	 */
	public CallDirection	direction	= CallDirection.MO;

	/**
	 * Call bucket configuration
	 */
	public BucketConfig		counts		= new BucketConfig();

	/**
	 * Quota limit
	 */
	public long				limit		= -1;

	/**
	 * Quota offset
	 */
	private long			offset		= 0;

	/* JSON Tags */
	private final String	dirKey			= "dir";
	private final String	textFieldKey	= "tf";
	private final String	textNumberKey	= "tn";
	private final String	limitKey		= "limit";
	private final String	offKey			= "off";

	/**
	 * Initialize the quota type
	 */
	public CallQuota() {
		this.type = Type.VOICE;
	}

	@Override
	final void load(JSONObject json_) {
		super.load(json_);

		if (json_ != null) {
			// A missing key gives ordinal 0 (MO); a stored ordinal outside 0..2 throws
			// ArrayIndexOutOfBoundsException.
			direction = CallDirection.values()[json_.optInt(dirKey, 0)];
			limit = json_.optLong(limitKey, 0);
			offset = json_.optLong(offKey, 0);

			if (counts != null) {
				// Filled only when counts is non-null; a missing key sets the field to 0.
				counts.minimum = json_.optInt(textFieldKey, 0);
				counts.step = json_.optInt(textNumberKey, 0);
			}
		}
	}

	@Override
	public final boolean isLimitReached() {
		return limit == 0;
	}

	@Override
	public final void resetUsage() {
		offset = 0;
	}

	@Override
	final void toJson() {
		super.toJson();

		try {
			json.put(dirKey, direction.ordinal());
			json.put(limitKey, limit);
			json.put(offKey, offset);

			if (counts != null) {
				json.put(textFieldKey, counts.minimum);
				json.put(textNumberKey, counts.step);
			}
		} catch (JSONException e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * Computes the remaining (quota left) of this quota
	 */
	public final long getRemaining() {
		// Example: limit 100 and offset 30 give 70; the unset limit of -1 gives 0.
		return Math.max(limit - offset, 0);
	}
}
