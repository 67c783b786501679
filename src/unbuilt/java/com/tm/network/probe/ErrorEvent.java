/*
 * Records a test failure with a reason and its creation time in milliseconds. It serialises the
 * failure as JSON under key irq, with the numeric reason code under rsn, the timestamp under ts
 * and any extras passed to putJoined with separator # under ext.
 */
package com.tm.network.probe;

import com.tm.json.JsonObject2;
import com.tm.json.JsonWritable;

import java.util.Arrays;

public final class ErrorEvent implements JsonWritable {

	private Reason reason;

	private final long timestamp;

	Object[] extras;
	
	public ErrorEvent(Reason type) {
		this.reason = type;
		this.timestamp = System.currentTimeMillis();

	}

	/**
	 * Factory for ErrorEvent objects
	 *
	 * @param errorCode     code for exception
	 * @param exception     exception that happened
	 * @return new ErrorEvent object with given parameters
	 */
	public static ErrorEvent create(int errorCode, Exception exception) {
		// Extras hold the error code as a string and the exception message, e.g. "502" and the
		// connect exception's text.
		final ErrorEvent event = new ErrorEvent(Reason.INNER_EXCEPTION);

		event.extras = new Object[] {String.valueOf(errorCode),
				exception.getMessage() };
		return event;
	}

	@Override
	public final void writeTo(JsonObject2 parent) {
		final JsonObject2 event = new JsonObject2().put("rsn", reason.code).putFormatted("ts", timestamp);
		if (extras != null && extras.length > 0) {
			event.putJoined("ext", "#", Arrays.asList(extras));
		}
		parent.put("irq", event);
	}

	public enum Reason {
		UNKNOWN(-1), DATA_LIMIT_REACHED(0), DURATION_LIMIT_REACHED(1), INNER_EXCEPTION(2);

		int code;

		private Reason(int code) {
			this.code = code;
		}
	}
}
