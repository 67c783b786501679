/*
 * Holds the fields shared by device query results: the raw response, a model string, two bitrates
 * and the query type. Subclasses fill these in by overriding parseResponse. The base parse stores
 * nothing and returns false.
 */
package com.tm.v.query;

import android.net.wifi.WifiInfo;

public class StiadQueryResult
{
	public enum QueryType
	{
		UPNP_QUERY,
		HTTP_QUERY
	}

	QueryType queryType;

	String deviceModel = "";
	public String response = "";

	long uplinkBitrate = 0;
	long downlinkBitrate = 0;

	private WifiInfo wifiInfo = null;

	/**
	 * The constructor is package-private, so only code in this package can create a result.
	 */
	StiadQueryResult( final WifiInfo info )
	{
		wifiInfo = info;
	}

	public boolean parseResponse(String response)
	{
		return false;
	}

	@Override
	public String toString()
	{
		return "STIADQueryResult{" +
				"deviceModel='" + deviceModel + '\'' +
				", response='" + response + '\'' +
				", uplinkBitrate=" + uplinkBitrate +
				", downlinkBitrate=" + downlinkBitrate +
				", queryType=" + queryType +
				", wifiInfo="  + wifiInfo +
				'}';
	}

}
