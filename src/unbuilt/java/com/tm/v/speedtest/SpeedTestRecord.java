/*
 * Mutable record of one speed test. Most values are public fields. The timestamp, average and peak
 * speed, and device model and name go through accessors. The timestamp is set at construction and
 * is also the key SpeedTestStore.deleteRecords uses to match rows.
 */
package com.tm.v.speedtest;

import com.tm.v.httpping.ConnectionInfo;
import com.tm.v.query.StiadQueryResult;
import com.ixvoza.netperform.speedtest.ThroughputCalculationMethod;

public final class SpeedTestRecord
{
	public int serverId = 0;
	public int clientId = 0;

	public double uploadMin = 0.0;
	public double uploadMax = 0.0;

	/**
	 * This defaults to AVERAGE; the store writes it through toInteger.
	 */
	public ThroughputCalculationMethod method = ThroughputCalculationMethod.AVERAGE;
	/**
	 * This starts as a new non-null object because the store reads its type, cellId and
	 * networkName without a null check.
	 */
	public ConnectionInfo stats = new ConnectionInfo();

	/**
	 * Records that share a timestamp are deleted together, because deletion matches on this value.
	 */
	protected long timestamp = 0;
	protected double averageSpeed = 0.0;
	protected double peakSpeed = 0.0;

	public int recordId = 0;
	public int networkId = 0;

	public double downloadMin = 0.0;
	public double pingMin = 0.0;
	public double jitterMin = 0.0;

	public double downloadMax = 0.0;
	public double pingMax = 0.0;
	public double jitterMax = 0.0;

	public String comment  = "";

	/**
	 * These ints are written to the table as strings.
	 */
	public int signal  = 0;
	public int quality = 0;
	public int channel = 0;
	public int bandwidth = 0;
	public int retries = 0;

	String tag  = "";

	/**
	 * This is not written by SpeedTestStore.insert.
	 */
	public StiadQueryResult queryResult  = null;
	public String serverAddress = "";
	protected String deviceModel = "";
	protected String deviceName = "";
	public long startTime = 0;
	public long endTime = 0;
	public long avgLatency = 0;
	public long bytesSent = 0;
	public long bytesReceived = 0;
	public int connType  = 0;
	public int simType  = 0;
	public int cellId = 0;
	public long duration = 0;
	/**
	 * The store packs these six flags into one bit field, one bit each, in declaration order
	 * starting at bit 0.
	 */
	public boolean wifiEnabled = false;
	public boolean mobileEnabled = false;
	public boolean roaming = false;
	public boolean vpn = false;
	public boolean secured = false;
	public boolean completed = false;

	/**
	 * The helper class is empty, so this instance carries no state.
	 */
	private final SpeedTestHelper helper = new SpeedTestHelper();

	public SpeedTestRecord(final long theTimestamp)
	{
		timestamp = theTimestamp;
	}

	public final long getTimestamp()
	{
		return timestamp;
	}

	public final double getAverageSpeed()
	{
		return averageSpeed;
	}

	public final double getPeakSpeed()
	{
		return peakSpeed;
	}

	public final void setDeviceModel(String deviceModel)
	{
		this.deviceModel = deviceModel;
	}

	public final void setDeviceName(String deviceName)
	{
		this.deviceName = deviceName;
	}

	public final void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public final void setPeakSpeed(double peakSpeed)
	{
		this.peakSpeed = peakSpeed;
	}

	public final void setAverageSpeed(double averageSpeed)
	{
		this.averageSpeed = averageSpeed;
	}

	public final String getDeviceModel()
	{
		return deviceModel;
	}

	public final String getDeviceName()
	{
		return deviceName;
	}
}
