package com.tm.location;

import android.location.Location;
import android.telephony.ServiceState;

import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.LocationUtil;
import com.tm.signal.SignalStrength2;

/**
 * One location fix with its radio context, written out as a compact braced text record.
 */
public final class LocationInfo {
	protected StringBuilder	extra;
	protected SignalStrength2	signal;
	protected long					timestamp	= 0;

	protected int						lon;
	protected int						lat;
	protected byte					provider;
	protected CharSequence			cellText;
	protected long					time;
	protected short					accuracy;
	protected int						serviceState = -1;

	protected short					speed;

	/**
	 * Constructor
	 * 
	 * @param location
	 *            The location
	 * @param cellInfo
	 *            The cell info
	 * @param state
	 *            The service state
	 * @param strength2
	 *            The signal strength
	 * @param timestamp
	 *            The timestamp
	 * @param extra
	 *            Extra string builder
	 */
	public LocationInfo(Location location, String cellInfo, ServiceState state,
			SignalStrength2 strength2, long timestamp, StringBuilder extra) {
		this(location, cellInfo, state, extra);
		this.timestamp = timestamp;
		this.signal = strength2;
	}

	/**
	 * Constructor
	 * 
	 * @param location
	 *            The location
	 * @param cellInfo
	 *            The cell info
	 * @param state
	 *            The service state
	 * @param extra
	 *            Extra string builder
	 */
	public LocationInfo(Location location, String cellInfo, ServiceState state,
	StringBuilder extra) {
		// Degrees are scaled to microdegrees. Example: 13.404954 becomes 13404954.
		this.lon = toIntCoord(location.getLongitude() * 1000000.0);
		this.lat = toIntCoord(location.getLatitude() * 1000000.0);
		this.time = location.getTime();
		this.extra = extra;

		// -1 marks a missing value. appendTo then leaves the accuracy field empty and omits speed.
		if (location.hasAccuracy())
			this.accuracy = (short) toShortClamped(location.getAccuracy());
		else
			this.accuracy = -1;

		if (location.hasSpeed())
			this.speed = (short) toShortClamped(location.getSpeed());
		else
			this.speed = -1;

		this.provider = LocationUtil.getProviderCode(location);
		this.cellText = cellInfo;

		if (state != null) {
			this.serviceState = state.getState();
		}
	}

	/**
	 * Clamps a double coordinate to the int range.
	 */
	private static int toIntCoord(double value) {
		if (value >= Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		if (value <= Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		return (int) value;
	}

	/**
	 * Clamps a double to the short range; -1 marks a missing value, so it
	 * becomes -2.
	 */
	private static short toShortClamped(double number) {
		if (number >= Short.MAX_VALUE)
			return Short.MAX_VALUE;
		if (number <= Short.MIN_VALUE)
			return Short.MIN_VALUE;
		short value = (short) number;
		return value == -1 ? -2 : value;
	}

	/**
	 * Append all location data to a string builder
	 * 
	 * @param builder
	 *            The string builder
	 */
	public final void appendTo(StringBuilder builder) {
		if (builder == null) return;
		try {
			builder.append("l{");
			builder.append("x{");
			// Hex of the raw int, so negative coordinates appear in two's complement. Example: -1
			// becomes ffffffff.
			builder.append(Integer.toHexString(this.lon));
			builder.append('#');
			builder.append(Integer.toHexString(this.lat));
			builder.append('#');
			builder.append(Long.toHexString(time));
			builder.append('#');
			builder.append(this.provider);

			// The accuracy separator is always written, so speed keeps its position even when
			// accuracy is missing.
			if (this.accuracy != -1) {
				builder.append('#');
				builder.append(this.accuracy);
			} else
				builder.append('#');

			if (this.speed != -1) {
				builder.append('#');
				builder.append(this.speed);
			}
			builder.append("}");

			if (this.cellText != null && this.cellText.length() > 0) {
				builder.append("c{");
				builder.append(this.cellText);
				builder.append("}");
			}

			if (this.signal != null) {
				builder.append(this.signal.toLogString());
			}
			
			builder.append("s{");
			builder.append(serviceState);
			builder.append("}");

			if (this.timestamp != 0) {
				builder.append("t{");
				builder.append(DateUtil.formatTimestamp(this.timestamp));
				builder.append("}");
			}

			// Length must exceed 1, so an extra of a single character is skipped.
			if (this.extra != null && this.extra.length() > 1) {
				builder.append(this.extra);
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		} finally {
			// The closing brace is in finally, so the record stays balanced even after an
			// exception.
			builder.append('}');
		}
	}
}
